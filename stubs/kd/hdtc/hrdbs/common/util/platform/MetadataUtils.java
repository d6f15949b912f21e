// Replacement for the HR base module's metadata helper: form metadata comes from the form definitions.
package kd.hdtc.hrdbs.common.util.platform;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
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
        return EntityMetadataCache.getDataEntityType(number);
    }

    public static boolean isExist(String number) {
        return number != null && FormDefs.get(number) != null;
    }

    /** The field numbers of the entity. */
    public static java.util.List<String> getFieldNumberList(String number) {
        return new java.util.ArrayList<>(EntityMetadataCache.getDataEntityType(number).getFields().keySet());
    }

    /** Base data controlled between organisations: it has a creating organisation and a control strategy. */
    public static boolean checkBaseDataCtrl(String number) {
        java.util.List<String> fields = getFieldNumberList(number);
        return fields.contains("createorg") && fields.contains("ctrlstrategy");
    }

    /** An entity that keeps its history: its rows carry a current-version flag. */
    public static boolean hisEntity(String number) {
        return getFieldNumberList(number).contains("iscurrentversion");
    }

    /** The layout controls of a form; an "AttachmentPanel" control is an attachment panel. */
    public static java.util.List<kd.bos.metadata.form.ControlAp<?>> getFormMetadata(String number) {
        java.util.List<kd.bos.metadata.form.ControlAp<?>> aps = new java.util.ArrayList<>();
        JSONObject controls = FormDefs.get(number) == null ? null : FormDefs.get(number).getJSONObject("controls");
        if (controls != null) {
            controls.forEach((key, type) -> {
                kd.bos.metadata.form.ControlAp<?> ap = "AttachmentPanel".equals(type)
                        ? new kd.bos.metadata.form.control.AttachmentPanelAp() : new kd.bos.metadata.form.ControlAp<>();
                ap.setKey(key);
                aps.add(ap);
            });
        }
        return aps;
    }
}
