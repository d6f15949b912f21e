// Stand-in for the platform's entity type, built from a form definition's "fields" and "entries".
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class MainEntityType extends EntityType {

    private final JSONObject def;
    private final Map<String, FieldProp> fields = new LinkedHashMap<>();
    private final Map<String, Map<String, FieldProp>> entries = new LinkedHashMap<>();

    public MainEntityType(String name, JSONObject def) {
        super(name);
        this.def = def;
        readFields(def.getJSONObject("fields"), fields);
        JSONObject entryDefs = def.getJSONObject("entries");
        if (entryDefs != null) {
            for (String entry : entryDefs.keySet()) {
                Map<String, FieldProp> entryFields = new LinkedHashMap<>();
                readFields(entryDefs.getJSONObject(entry), entryFields);
                entries.put(entry, entryFields);
            }
        }
    }

    private static void readFields(JSONObject defs, Map<String, FieldProp> into) {
        if (defs == null) {
            return;
        }
        for (Map.Entry<String, Object> e : defs.entrySet()) {
            Object spec = e.getValue();
            if (spec instanceof JSONObject) {
                JSONObject o = (JSONObject) spec;
                into.put(e.getKey(), new FieldProp(e.getKey(), o.getString("type"), o.getString("ref"),
                        o.getString("caption"), o.getBooleanValue("dbIgnore"), o.get("default")));
            } else {
                String[] typeRef = String.valueOf(spec).split(":", 2);
                into.put(e.getKey(), new FieldProp(e.getKey(), typeRef[0], typeRef.length > 1 ? typeRef[1] : null, null, false));
            }
        }
    }

    public String getAlias() {
        return def.getString("alias");
    }

    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(def.getString("caption") == null ? getName() : def.getString("caption"));
    }

    /** The app the entity belongs to; apps are known by their numbers here. */
    public String getAppId() {
        return def.getString("bizapp");
    }

    /** Header fields, then the fields of every entry. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>(fields);
        entries.values().forEach(all::putAll);
        return all;
    }

    /** The entity itself and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        entries.keySet().forEach(e -> all.put(e, new EntityType(e)));
        return all;
    }

    public Map<String, FieldProp> getFields() {
        return fields;
    }

    public Map<String, Map<String, FieldProp>> getEntries() {
        return entries;
    }

    /** The entry that holds a field, or null for a header field. */
    public String getEntryOf(String field) {
        for (Map.Entry<String, Map<String, FieldProp>> e : entries.entrySet()) {
            if (e.getValue().containsKey(field)) {
                return e.getKey();
            }
        }
        return null;
    }

    public FieldProp getField(String field) {
        FieldProp prop = fields.get(field);
        if (prop == null) {
            String entry = getEntryOf(field);
            prop = entry == null ? null : entries.get(entry).get(field);
        }
        return prop;
    }

    /** A field by name; a field whose definition lists "items" is a combo property with those options. */
    public IDataEntityProperty findProperty(String name) {
        FieldProp prop = getField(name);
        String entry = getEntryOf(name);
        JSONObject holder = entry == null ? def.getJSONObject("fields") : def.getJSONObject("entries").getJSONObject(entry);
        Object spec = holder == null ? null : holder.get(name);
        if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("items")) {
            return new kd.bos.entity.property.ComboProp(prop, ((JSONObject) spec).getJSONArray("items"));
        }
        return prop;
    }

    /** All properties: the header fields and the fields of the entries. */
    public java.util.List<IDataEntityProperty> getProperties() {
        return new java.util.ArrayList<>(getAllFields().values());
    }
}
