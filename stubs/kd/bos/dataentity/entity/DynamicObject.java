// Stand-in for the platform's data object: a map of property -> value that knows its entity name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        this(type.getName());
    }

    public String getEntityName() {
        return entityName;
    }

    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    /** Reads a property; a dotted path ("bizobj.number") walks through referenced objects. */
    public Object get(String key) {
        if (values.containsKey(key) || key.indexOf('.') < 0) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        Object head = values.get(key.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState();
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = values.get(key);
        if (!(v instanceof DynamicObjectCollection)) {
            v = new DynamicObjectCollection(key);
            values.put(key, v);
        }
        return (DynamicObjectCollection) v;
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
