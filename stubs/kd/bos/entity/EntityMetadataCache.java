// Stand-in for the platform's entity metadata cache: entity types come from the form definitions.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.FormDefs;

public class EntityMetadataCache {

    /** The type of an entity number (a query entity type for a query); an entity with no definition has no fields. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        JSONObject def = FormDefs.get(entityNumber);
        String name = def == null || def.getString("entity") == null ? entityNumber : def.getString("entity");
        if (!entityNumber.equals(name)) {
            def = FormDefs.get(name);
        }
        if (def != null && def.containsKey("queryEntity")) {
            return new QueryEntityType(name, def);
        }
        return new MainEntityType(name, def == null ? new JSONObject() : def);
    }

    /** Entity ids are the entity numbers here. */
    public static MainEntityType getDataEntityTypeById(String entityId) {
        return getDataEntityType(entityId);
    }
}
