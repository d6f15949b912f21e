// Replacement for the HR base module's operation log: for each data object of an operation, what it now
// differs in from the stored row, written as a row of the log entity hbp_modifylog.
package kd.hr.hbp.business.log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class ModifyDirtyManager {
    private DynamicObjectType type;
    private String opKey;
    private final Map<String, DynamicObject> objects = new LinkedHashMap<>();
    private final Map<String, String> modifyInfo = new LinkedHashMap<>();

    public void init(DynamicObjectType type, DynamicObject[] dataEntities, String opKey) {
        this.type = type;
        this.opKey = opKey;
        for (DynamicObject obj : dataEntities) {
            objects.put(String.valueOf(obj.getPkValue()), obj);
        }
    }

    /** The fields in which the stored row now differs from the object as it was read, "field: old -> new". */
    public String getEntityModifyInfo(String pk) {
        DynamicObject before = objects.get(pk);
        DynamicObject now = before == null ? null : Store.loadSingle(type.getName(), before.getPkValue());
        List<String> changes = new ArrayList<>();
        if (now != null) {
            before.getValues().forEach((field, old) -> {
                Object value = now.get(field);
                if (!Objects.equals(QFilter.normalize(old), QFilter.normalize(value))) {
                    changes.add(field + ": " + QFilter.normalize(old) + " -> " + QFilter.normalize(value));
                }
            });
        }
        String info = String.join("; ", changes);
        modifyInfo.put(pk, info);
        return info;
    }

    public void batchInsertLog(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            String pk = String.valueOf(obj.getPkValue());
            DynamicObject log = new DynamicObject("hbp_modifylog");
            log.set("entity", type.getName());
            log.set("datapk", pk);
            log.set("opkey", opKey);
            log.set("content", modifyInfo.getOrDefault(pk, ""));
            log.set("user", RequestContext.get().getCurrUserId());
            Store.save(log);
            FormView.LOG.add("operation log " + type.getName() + " " + pk + " " + opKey + ": " + log.getString("content"));
        }
    }
}
