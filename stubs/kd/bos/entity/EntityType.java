// Stand-in for the platform's entity type of an entity or one of its entries.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityType implements IDataEntityType {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
