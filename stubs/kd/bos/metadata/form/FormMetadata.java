// Stand-in for the platform's form metadata, read from a form definition.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.list.ListColumnAp;

public class FormMetadata {

    private final String number;
    private final JSONObject def;

    public FormMetadata(String number, JSONObject def) {
        this.number = number;
        this.def = def;
    }

    public LocaleString getName() {
        return new LocaleString(def.getString("caption"));
    }

    public String getBizappNumber() {
        return def.getString("bizapp");
    }

    /** The id (here the number) of the entity the form shows. */
    public String getEntityId() {
        return def.getString("entity");
    }

    /** The layout items: "items" [{"type": "ListColumnAp"|"CommonFilterColumnAp", ...}]. */
    public List<ControlAp> getItems() {
        List<ControlAp> items = new ArrayList<>();
        JSONArray list = def.getJSONArray("items");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            if ("ListColumnAp".equals(item.getString("type"))) {
                items.add(new ListColumnAp(item.getString("listFieldId"), new LocaleString(item.getString("name")),
                        item.getString("visible")));
            } else if ("CommonFilterColumnAp".equals(item.getString("type"))) {
                items.add(new CommonFilterColumnAp(item.getString("fieldName")));
            }
        }
        return items;
    }

    public String getModelType() {
        return def.getString("modelType") == null ? "DynamicFormModel" : def.getString("modelType");
    }

    public String getBizappId() {
        return def.getString("bizapp");
    }

    /** The developer the form belongs to ("isv" of the definition), or null. */
    public String getIsv() {
        return def.getString("isv");
    }
}
