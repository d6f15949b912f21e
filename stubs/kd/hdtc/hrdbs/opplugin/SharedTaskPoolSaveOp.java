// Replacement for the HR base module's save operation plug-in of the shared task pool: once the pool is
// stored, it makes (again) the pool's two query lists as form metadata from the templates: per tab a query
// entity of the tab's task entity joined with the source bill, and a list with a column per row (hidden
// rows hidden) and a common filter per row marked "filter"; the pool keeps the list numbers.
package kd.hdtc.hrdbs.opplugin;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.metadata.FormDefs;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.Store;

public class SharedTaskPoolSaveOp extends AbstractOperationServicePlugIn {

    /** Per tab: field suffix, task entity, query template, list template. */
    private static final String[][] TABS = {
        {"process", "task_task", "hstc_sscbasedataprocess", "hstc_sscbdprocess_ql"},
        {"finish", "task_taskhistory", "hstc_sscbasedatafinish", "hstc_sscbdfinish_ql"}};

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (!"save".equals(e.getOperationKey())) {
            return;
        }
        for (DynamicObject pool : e.getDataEntities()) {
            for (String[] tab : TABS) {
                pool.set(tab[0] + "querylist", saveQueryList(pool, tab[0], tab[1], template(tab[2]), template(tab[3])));
            }
            Store.save(pool);
        }
    }

    private static JSONObject template(String number) {
        JSONObject def = FormDefs.get(number);
        if (def == null) {
            throw new IllegalStateException("no metadata template " + number);
        }
        return new JSONObject(def);
    }

    /** Saves the query entity and the list of one tab; returns the list number. */
    private static String saveQueryList(DynamicObject pool, String tab, String taskEntity, JSONObject query, JSONObject list) {
        DynamicObject source = pool.getDynamicObject("sourcebill");
        String queryNumber = "hrbm_stp" + pool.getPkValue() + "_" + tab;
        JSONObject join = new JSONObject();
        join.put("entityName", source.getString("number"));
        join.put("displayName", source.getString("name"));
        JSONObject queryEntity = new JSONObject();
        queryEntity.put("entityName", taskEntity);
        queryEntity.put("joinEntitys", List.of(join));
        query.put("caption", pool.getString(tab + "queryconfname"));
        query.put("queryEntity", queryEntity);
        MetadataDao.save(queryNumber, query);

        JSONArray items = new JSONArray();
        if (list.getJSONArray("items") != null) {
            items.addAll(list.getJSONArray("items"));
        }
        for (DynamicObject row : pool.getDynamicObjectCollection(tab + "entryentity")) {
            String field = row.getString("fieldnumber" + tab);
            String fieldId = field.startsWith(taskEntity + ".") ? field.substring(taskEntity.length() + 1) : field;
            JSONObject column = new JSONObject();
            column.put("type", "ListColumnAp");
            column.put("listFieldId", fieldId);
            column.put("name", row.getString("sharedtasklistname" + tab));
            column.put("visible", row.getBoolean("hide" + tab) ? "" : "pc");
            items.add(column);
            if (row.getBoolean("filter" + tab)) {
                JSONObject filter = new JSONObject();
                filter.put("type", "CommonFilterColumnAp");
                filter.put("fieldName", fieldId);
                items.add(filter);
            }
        }
        list.put("caption", pool.getString(tab + "querylistname"));
        list.put("entity", queryNumber);
        list.put("items", items);
        MetadataDao.save(queryNumber + "_ql", list);
        return queryNumber + "_ql";
    }
}
