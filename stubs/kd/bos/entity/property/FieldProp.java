// Stand-in for the platform's field property: name, type ("text", "long", "basedata" ...), referenced entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String ref;
    private final LocaleString displayName;
    private final boolean dbIgnore;

    public FieldProp(String name, String type, String ref, String caption, boolean dbIgnore) {
        this.name = name;
        this.type = type;
        this.ref = ref;
        this.displayName = new LocaleString(caption == null ? name : caption);
        this.dbIgnore = dbIgnore;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The entity a base data field points to, or null. */
    public String getRef() {
        return ref;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isDbIgnore() {
        return dbIgnore;
    }
}
