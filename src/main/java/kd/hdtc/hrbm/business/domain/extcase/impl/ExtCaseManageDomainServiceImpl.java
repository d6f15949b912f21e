/*
 * Manages the record that ties one extension case to one logic entity. Saving stores the case rule
 * and marks the record not effective. effect validates and applies the case, then either marks the
 * record effective or attaches a newly written failed task record with one detail row.
 * queryExtCaseManage reads the record for a case, a model entity number and a model id, and the
 * class-level helpers are shared by all calls.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {

    private static final HRBaseServiceHelper EXT_CASE_MANAGE_HELPER = new HRBaseServiceHelper("hrbm_extcasemanage");

    private static final HRBaseServiceHelper EXT_CASE_HELPER = new HRBaseServiceHelper("hrbm_extcase");

    /**
     * Onboarding person info configuration, disabled by the revoke-person-info case.
     */
    private static final HRBaseServiceHelper PER_ON_BRD_INFO_CONF_HELPER = new HRBaseServiceHelper("hom_peronbrdinfoconf");

    private static final HRBaseServiceHelper TASK_RECORD_HELPER = new HRBaseServiceHelper("hrbm_taskrecord");

    private static final HRBaseServiceHelper TASK_DETAIL_HELPER = new HRBaseServiceHelper("hrbm_taskdetail");

    private static final HRBaseServiceHelper TASK_OPERATE_HELPER = new HRBaseServiceHelper("hrbm_taskoperate");

    /**
     * 预置任务操作：扩展场景生效
     */
    private static final Long EXT_CASE_EFFECT_OPERATE_ID = 6501L;

    @Override
    public Long saveExtCaseManage(DynamicObject logicEntity, Long extCaseId, long caseRuleId, Map<String, Object> variables) {
        // Looks up the record for this case and entity first, so saving twice updates one row
        // instead of adding a second.
        QFilter sameCase = new QFilter("extcase.id", "=", extCaseId).and("bizmodel.id", "=", logicEntity.getPkValue());
        DynamicObject manage = EXT_CASE_MANAGE_HELPER.queryOne(sameCase.toArray());
        if (manage == null) {
            // Only a new record gets its case, model, model type and enable flag; an existing
            // record keeps them.
            manage = EXT_CASE_MANAGE_HELPER.generateEmptyDynamicObject();
            manage.set("extcase", EXT_CASE_HELPER.loadSingle(extCaseId));
            manage.set("bizmodel", logicEntity);
            manage.set("basedatatype", BizModelTypeEnum.LOGIC_ENTITY.getType());
            manage.set("enable", "1");
        }
        // The rule is stored as JSON; caseRuleId 7 with null variables becomes {"primaryKey":7},
        // since fastjson leaves out null values.
        JSONObject caseRule = new JSONObject();
        caseRule.put("primaryKey", caseRuleId);
        caseRule.put("variables", variables);
        manage.set("caserule", JSON.toJSONString(caseRule));
        // Every save resets the status to not effective, so an effective record must pass through
        // effect again.
        manage.set("cusstatus", "0");
        return (Long) EXT_CASE_MANAGE_HELPER.saveOne(manage);
    }

    @Override
    public DynamicObject queryExtCaseManage(long extCaseId, String entityNumber, Long bizModelId) {
        // Also requires basedatatype to equal the entity number passed in.
        QFilter filter = new QFilter("extcase.id", "=", extCaseId).and("basedatatype", "=", entityNumber)
                .and("bizmodel.id", "=", bizModelId);
        return EXT_CASE_MANAGE_HELPER.queryOne(filter.toArray());
    }

    /**
     * 生效：应用扩展场景（撤销入职人员信息场景禁用该实体的入职人员信息配置）；不能应用时记录失败的任务记录
     */
    @Override
    public boolean effect(Long extCaseManageId) {
        DynamicObject manage = EXT_CASE_MANAGE_HELPER.loadSingle(extCaseManageId);
        // An unknown id returns false without writing any task record.
        if (manage == null) {
            return false;
        }
        String error = applyExtCase(manage);
        if (error != null) {
            // On failure the status is left as it was and only the task link is saved.
            manage.set("task", recordFailure(manage, error));
            EXT_CASE_MANAGE_HELPER.saveOne(manage);
            return false;
        }
        manage.set("cusstatus", "1");
        EXT_CASE_MANAGE_HELPER.saveOne(manage);
        return true;
    }

    /**
     * 应用扩展场景，返回不能应用的原因，应用成功为 null
     */
    private String applyExtCase(DynamicObject manage) {
        DynamicObject extCase = manage.getDynamicObject("extcase");
        DynamicObject bizModel = manage.getDynamicObject("bizmodel");
        // Checks run in order: missing case, then a model that is missing or not effective
        // (cusstatus "1"), then a missing rule; the first failure is returned as the message.
        if (extCase == null) {
            return ResManager.loadKDString("扩展场景不存在。", "ExtCaseManageDomainServiceImpl_0", "hdtc-hrbm-business");
        }
        if (bizModel == null || !"1".equals(bizModel.getString("cusstatus"))) {
            return ResManager.loadKDString("业务模型“%s”未生效，无法应用扩展场景“%s”。", "ExtCaseManageDomainServiceImpl_1",
                    "hdtc-hrbm-business", bizModel == null ? "" : bizModel.getString("name"), extCase.getString("name"));
        }
        String caseRule = manage.getString("caserule");
        // The rule id comes from the JSON written by saveExtCaseManage; a blank rule leaves it
        // null.
        Object ruleId = HRStringUtils.isEmpty(caseRule) ? null : JSON.parseObject(caseRule).get("primaryKey");
        String casePage = extCase.getString("casepage");
        // The rule is checked only when its id is non-zero and the case names a page; the row is
        // loaded from the entity type of that page, so a rule id of 0 always passes.
        if (ruleId != null && !"0".equals(String.valueOf(ruleId)) && HRStringUtils.isNotEmpty(casePage)
                && new HRBaseServiceHelper(EntityMetadataCache.getDataEntityType(casePage).getName()).loadSingle(ruleId) == null) {
            return ResManager.loadKDString("扩展场景“%s”的场景规则%s不存在。", "ExtCaseManageDomainServiceImpl_2",
                    "hdtc-hrbm-business", extCase.getString("name"), ruleId);
        }
        // Only the preset revoke-person-info case changes data; any other case that passes the
        // checks succeeds with no side effect.
        if (ExtCaseConstants.ExtCasePreData.REVOKE_PERSON_INFO.equals(extCase.getLong("id"))) {
            QFilter conf = new QFilter("obj", "=", bizModel.getString("number")).and("enable", "=", "1");
            // Each enabled config for the model's number is set to disabled and saved row by row.
            for (DynamicObject row : PER_ON_BRD_INFO_CONF_HELPER.query(null, conf.toArray())) {
                row.set("enable", "0");
                PER_ON_BRD_INFO_CONF_HELPER.saveOne(row);
            }
        }
        return null;
    }

    /**
     * 失败的任务记录（执行状态 2）及其扩展场景生效的失败明细（状态 2）
     */
    private DynamicObject recordFailure(DynamicObject manage, String error) {
        // Each failure writes a new task record; for manage id 100 it is numbered
        // EXTCASE_EFFECT_100, with execstatus 2.
        DynamicObject task = TASK_RECORD_HELPER.generateEmptyDynamicObject();
        task.set("number", "EXTCASE_EFFECT_" + manage.getPkValue());
        task.set("execstatus", "2");
        // The task is saved before the detail so the detail can reference it.
        TASK_RECORD_HELPER.saveOne(task);
        DynamicObject detail = TASK_DETAIL_HELPER.generateEmptyDynamicObject();
        detail.set("task", task);
        detail.set("operate", TASK_OPERATE_HELPER.loadSingle(EXT_CASE_EFFECT_OPERATE_ID));
        detail.set("status", "2");
        detail.set("message", error);
        TASK_DETAIL_HELPER.saveOne(detail);
        return task;
    }
}
