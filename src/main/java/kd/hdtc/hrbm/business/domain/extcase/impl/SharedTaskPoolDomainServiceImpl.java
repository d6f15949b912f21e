/*
 * Generates, for the two tabs of a shared task pool (in-process tasks and finished tasks), a query
 * definition and a list definition from template metadata, and saves both through MetadataDao.
 * Each query joins the tab's task entity to the pool's source bill through the entity-number and
 * business-key fields on the task. saveQueryList writes each list number into the pool's
 * <tab>querylist field but does not save the pool itself. The pool's primary key is built into
 * every generated number, and sourcebill must be set.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 共享任务池领域服务实现
 */
public class SharedTaskPoolDomainServiceImpl implements SharedTaskPoolDomainService {

    /**
     * 页签：字段后缀、任务实体、查询模板、列表模板
     */
    private static final String[][] TABS = {
        {"process", "task_task", "hstc_sscbasedataprocess", "hstc_sscbdprocess_ql"},
        {"finish", "task_taskhistory", "hstc_sscbasedatafinish", "hstc_sscbdfinish_ql"}};

    /**
     * 任务上记录所属单据实体、单据主键的字段，任务按它们关联数据源单据
     */
    private static final String TASK_ENTITY_FIELD = "entitynumber";
    private static final String TASK_ID_FIELD = "businesskey";

    /**
     * Per-instance helper bound to hrbm_sharedtaskpool, used only for loading pools by primary
     * key.
     */
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_sharedtaskpool");

    @Override
    public DynamicObject queryTaskPoolById(Object pk) {
        return serviceHelper.loadSingle(pk);
    }

    @Override
    public Map<String, String> jsonStr2Map(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        // isEmpty runs first because it also catches null, on which isBlank would throw.
        if (HRStringUtils.isEmpty(json) || json.isBlank()) {
            return result;
        }
        JSONObject.parseObject(json, Feature.OrderedField).forEach((key, value) -> result.put(key, value == null ? "" : value.toString()));
        return result;
    }

    @Override
    public void saveQueryList(DynamicObject taskPool) {
        for (String[] tab : TABS) {
            // Both templates are read again for each tab, so changes made for one tab never reach
            // the other; the target field is "processquerylist" or "finishquerylist".
            taskPool.set(tab[0] + "querylist", saveTabQueryList(taskPool, tab[0], tab[1],
                    MetadataDao.read(tab[2]), MetadataDao.read(tab[3])));
        }
    }

    /**
     * 保存一个页签的查询与列表，返回列表编码
     */
    private static String saveTabQueryList(DynamicObject taskPool, String tab, String taskEntity, JSONObject query,
                                           JSONObject list) {
        DynamicObject sourceBill = taskPool.getDynamicObject("sourcebill");
        // Example: pool pk 123 on tab process gives query "hrbm_stp123_process" and list
        // "hrbm_stp123_process_ql".
        String queryNumber = "hrbm_stp" + taskPool.getPkValue() + "_" + tab;
        JSONObject join = new JSONObject();
        join.put("entityName", sourceBill.getString("number"));
        join.put("displayName", sourceBill.getString("name"));
        join.put("entityField", TASK_ENTITY_FIELD);
        join.put("idField", TASK_ID_FIELD);
        JSONObject queryEntity = new JSONObject();
        queryEntity.put("entityName", taskEntity);
        queryEntity.put("joinEntitys", List.of(join));
        query.put("caption", taskPool.getString(tab + "queryconfname"));
        query.put("queryEntity", queryEntity);
        MetadataDao.save(queryNumber, query);

        // Items already in the template are kept, and the configured columns are appended after
        // them.
        JSONArray items = list.getJSONArray("items") == null ? new JSONArray() : list.getJSONArray("items");
        for (DynamicObject row : taskPool.getDynamicObjectCollection(tab + "entryentity")) {
            String field = row.getString("fieldnumber" + tab);
            // Task-entity fields drop their "<taskEntity>." prefix to become list field ids, while
            // fields of the joined bill keep their full path.
            String fieldId = field.startsWith(taskEntity + ".") ? field.substring(taskEntity.length() + 1) : field;
            JSONObject column = new JSONObject();
            column.put("type", "ListColumnAp");
            column.put("listFieldId", fieldId);
            column.put("name", row.getString("sharedtasklistname" + tab));
            // A hidden row gets empty visibility; any other row is shown on "pc".
            column.put("visible", row.getBoolean("hide" + tab) ? "" : "pc");
            items.add(column);
            // A filter column for the same field is placed right after its list column.
            if (row.getBoolean("filter" + tab)) {
                JSONObject filter = new JSONObject();
                filter.put("type", "CommonFilterColumnAp");
                filter.put("fieldName", fieldId);
                items.add(filter);
            }
        }
        list.put("caption", taskPool.getString(tab + "querylistname"));
        list.put("entity", queryNumber);
        list.put("items", items);
        MetadataDao.save(queryNumber + "_ql", list);
        return queryNumber + "_ql";
    }
}
