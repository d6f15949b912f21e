// Replacement for the HR base module's metadata helper: form metadata comes from the form definitions.
package kd.hdtc.hrdbs.common.util.platform;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.metadata.FormDefs;
import kd.bos.metadata.form.FormMetadata;

public class MetadataUtils {
    /** Throws when the form has no definition, as the platform does for an unknown number. */
    public static FormMetadata getFormMetadataByNumber(String number) {
        JSONObject def = FormDefs.get(number);
        if (def == null) {
            throw new IllegalArgumentException("no metadata " + number);
        }
        return new FormMetadata(number, def);
    }

    /** The entity type of a number (a query entity type for a query); throws for an unknown number. */
    public static MainEntityType getMainEntityType(String number) {
        JSONObject def = FormDefs.get(number);
        if (def == null) {
            throw new IllegalArgumentException("no metadata " + number);
        }
        return def.containsKey("queryEntity") ? new QueryEntityType(number, def) : EntityMetadataCache.getDataEntityType(number);
    }
}
