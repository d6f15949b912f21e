/*
 * For save and save-and-effect on logic entities, copies each entity's property entry rows into
 * hrbm_prop rows that use the entry row id as their key. Rows whose id is among the props returned
 * by getExcludeWhitePropInfobyLogicEntityId are loaded and overwritten. Other rows become new
 * props with that id, and returned props that are no longer in the entry are deleted. For
 * save-and-effect, the model batch effect and the inherited extension-case effect then run for
 * every entity, even after a failure, and any failure sets operateResult to fail.
 */
package kd.hdtc.hrbm.opplugin.web.logicentity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.opplugin.web.extcase.ExtCaseEffectOp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 逻辑实体保存、保存并生效：属性分录写入属性表（新行新增、改动的行更新、移出分录的属性删除）；保存并生效时再生效
 * 逻辑实体及其扩展场景管理数据，失败时操作变量 operateResult 为 fail
 */
public class LogicEntitySaveOp extends ExtCaseEffectOp {

    /**
     * A single shared helper is used for every load, save and delete on property rows.
     */
    private static final HRBaseServiceHelper PROP_HELPER = new HRBaseServiceHelper("hrbm_prop");

    /**
     * 属性字段与其分录字段
     */
    private static final String[][] PROP_ENTRY_FIELDS = {{"name", "ename"}, {"number", "epropkey"}, {"fieldtype", "fieldtype"},
        {"fieldconfig", "fieldconfig"}, {"must", "must"}, {"bizrule", "ebizrule"}, {"index", "eindex"},
        {"description", "edescription"}, {"isv", "eisv"}, {"proptype", "proptype"}, {"extend", "extend"}, {"primary", "primary"}};

    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    private final IBizModelManageDomainService bizModelManageDomainService = ServiceFactory.getService(IBizModelManageDomainService.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Plain save only syncs props; save-and-effect also runs both effects.
        boolean effect = "saveandeffect".equals(e.getOperationKey());
        if (!effect && !"save".equals(e.getOperationKey())) {
            return;
        }
        for (DynamicObject logicEntity : e.getDataEntities()) {
            saveProps(logicEntity);
            if (!effect) {
                continue;
            }
            // Computed before the condition, so the batch effect runs even when the case effect
            // fails. The case effect is the first operand of the || below, so it also runs for
            // every entity.
            boolean modelEffected = bizModelManageDomainService.batchEffect(new DynamicObject[]{logicEntity}).isSuccess();
            // 模型未生效时场景生效失败，记录失败的任务
            if (!effectExtCase(logicEntity) || !modelEffected) {
                // The flag covers the whole operation, not one entity: one failing entity among
                // several marks the operation as failed, and this class never sets it back.
                getOption().setVariableValue("operateResult", "fail");
            }
        }
    }

    /**
     * 分录行的 id 即属性 id（保存单据时新行已得到 id）
     */
    private void saveProps(DynamicObject logicEntity) {
        // Props that this call does not return are neither loaded as existing rows nor deleted by
        // the removal step below.
        Set<Long> existIds = propDomainService.getExcludeWhitePropInfobyLogicEntityId(logicEntity.getLong("id")).stream()
                .map(prop -> prop.getLong("id")).collect(Collectors.toSet());
        Set<Long> entryIds = new HashSet<>();
        for (DynamicObject row : logicEntity.getDynamicObjectCollection("entryentity")) {
            long id = row.getLong("id");
            // Loading an existing prop keeps its columns outside PROP_ENTRY_FIELDS; a new object
            // starts empty.
            DynamicObject prop = existIds.contains(id) ? PROP_HELPER.loadSingle(id) : PROP_HELPER.generateEmptyDynamicObject();
            // The entry row id is written even on a new object, so prop id and row id stay equal;
            // both the existence check and the removal step key on that id.
            prop.set("id", id);
            prop.set("logicentity", logicEntity);
            // Copies each pair from entry column to prop column, for example ename into name and
            // eindex into index. Columns with the same name on both sides, such as must, pass
            // straight across.
            for (String[] field : PROP_ENTRY_FIELDS) {
                prop.set(field[0], row.get(field[1]));
            }
            // A null or empty ecusstatus is stored as "0".
            prop.set("cusstatus", HRStringUtils.isEmpty(row.getString("ecusstatus")) ? "0" : row.getString("ecusstatus"));
            PROP_HELPER.saveOne(prop);
            entryIds.add(id);
        }
        // Example: existing ids {1,2,3} and entry ids {2,3,4} delete only prop 1, because prop 4
        // was created in the loop above.
        List<Long> removedIds = existIds.stream().filter(id -> !entryIds.contains(id)).collect(Collectors.toList());
        if (!removedIds.isEmpty()) {
            // Skipped when nothing was removed, so no delete runs with an empty in-list.
            PROP_HELPER.deleteByFilter(new QFilter("id", "in", removedIds).toArray());
        }
    }
}
