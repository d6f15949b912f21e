// Stand-in for the platform's query entity type: a main entity joined with other entities, read from the
// "queryEntity" part of a form definition: {"entityName": main, "joinEntitys": [{"entityName", "displayName",
// "entityField", "idField"}]}, where a main row's entityField holds the joined entity and its idField the joined row.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {

    private final JSONObject query;

    public QueryEntityType(String name, JSONObject def) {
        super(name, def);
        this.query = def.getJSONObject("queryEntity");
    }

    /** The main entity of the query. */
    public String getEntityName() {
        return query.getString("entityName");
    }

    public List<JoinEntity> getJoinEntitys() {
        List<JoinEntity> joins = new ArrayList<>();
        if (query.getJSONArray("joinEntitys") != null) {
            query.getJSONArray("joinEntitys").forEach(j -> joins.add(new JoinEntity(((JSONObject) j).getString("entityName"),
                    ((JSONObject) j).getString("displayName"), ((JSONObject) j).getString("entityField"),
                    ((JSONObject) j).getString("idField"))));
        }
        return joins;
    }
}
