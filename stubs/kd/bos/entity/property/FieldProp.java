// Stand-in for the platform's field property: name, type ("text", "long", "basedata" ...), referenced entity,
// the value new data starts with.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String ref;
    private final LocaleString displayName;
    private final boolean dbIgnore;
    private final Object defaultValue;

    public FieldProp(String name, String type, String ref, String caption, boolean dbIgnore) {
        this(name, type, ref, caption, dbIgnore, null);
    }

    public FieldProp(String name, String type, String ref, String caption, boolean dbIgnore, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.ref = ref;
        this.displayName = new LocaleString(caption == null ? name : caption);
        this.dbIgnore = dbIgnore;
        this.defaultValue = defaultValue;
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

    /** The value of the field on new data and new entry rows: the definition's "default", else false for a check box. */
    public Object getDefaultValue() {
        return defaultValue != null ? defaultValue : "bool".equals(type) ? Boolean.FALSE : null;
    }
}
