// Stand-in for the platform's metadata store over the form definitions. Metadata ids are the numbers
// here. Metadata saved at run time (save) is kept with the definitions for the rest of the run.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.FormDefs;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    public static boolean checkNumber(String number) {
        return FormDefs.get(number) != null;
    }

    /** The id of the metadata with this number, or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return checkNumber(number) ? number : null;
    }

    public static String getNumberById(String id) {
        return checkNumber(id) ? id : null;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        JSONObject def = FormDefs.get(id);
        return def == null ? null : category == MetaCategory.Entity ? new kd.bos.metadata.entity.EntityMetadata(id, def) : new FormMetadata(id, def);
    }

    /** A copy of the form definition with this number, to make new metadata from; null when there is none. */
    public static JSONObject read(String number) {
        JSONObject def = FormDefs.get(number);
        return def == null ? null : JSON.parseObject(def.toJSONString());
    }

    /** Stores a form definition made at run time under its number. */
    public static void save(String number, JSONObject def) {
        FormDefs.put(number, def);
    }
}
