// Stand-in for the platform's type of a data object: its entity name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
