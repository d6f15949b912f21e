package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {

    private static final HRBaseServiceHelper EXT_CASE_MANAGE_HELPER = new HRBaseServiceHelper("hrbm_extcasemanage");

    private static final HRBaseServiceHelper EXT_CASE_HELPER = new HRBaseServiceHelper("hrbm_extcase");

    private static final HRBaseServiceHelper PER_ON_BRD_INFO_CONF_HELPER = new HRBaseServiceHelper("hom_peronbrdinfoconf");

    @Override
    public Long saveExtCaseManage(DynamicObject logicEntity, Long extCaseId, long caseRuleId, Map<String, Object> variables) {
        QFilter sameCase = new QFilter("extcase.id", "=", extCaseId).and("bizmodel.id", "=", logicEntity.getPkValue());
        DynamicObject manage = EXT_CASE_MANAGE_HELPER.queryOne(sameCase.toArray());
        if (manage == null) {
            manage = EXT_CASE_MANAGE_HELPER.generateEmptyDynamicObject();
            manage.set("extcase", EXT_CASE_HELPER.loadSingle(extCaseId));
            manage.set("bizmodel", logicEntity);
            manage.set("basedatatype", BizModelTypeEnum.LOGIC_ENTITY.getType());
            manage.set("enable", "1");
        }
        JSONObject caseRule = new JSONObject();
        caseRule.put("primaryKey", caseRuleId);
        caseRule.put("variables", variables);
        manage.set("caserule", JSON.toJSONString(caseRule));
        manage.set("cusstatus", "0");
        return (Long) EXT_CASE_MANAGE_HELPER.saveOne(manage);
    }

    @Override
    public DynamicObject queryExtCaseManage(long extCaseId, String baseDataType, Long bizModelId) {
        QFilter filter = new QFilter("extcase.id", "=", extCaseId).and("basedatatype", "=", baseDataType).and("bizmodel.id", "=", bizModelId);
        return EXT_CASE_MANAGE_HELPER.queryOne(filter.toArray());
    }

    /**
     * 生效：撤销入职人员信息场景禁用该实体的入职人员信息配置
     */
    @Override
    public boolean effect(Long extCaseManageId) {
        DynamicObject manage = EXT_CASE_MANAGE_HELPER.loadSingle(extCaseManageId);
        if (manage == null || manage.getDynamicObject("extcase") == null) {
            return false;
        }
        if (ExtCaseConstants.ExtCasePreData.NINTH.equals(manage.getLong("extcase.id"))) {
            QFilter conf = new QFilter("obj", "=", manage.getString("bizmodel.number")).and("enable", "=", "1");
            for (DynamicObject row : PER_ON_BRD_INFO_CONF_HELPER.query(null, conf.toArray())) {
                row.set("enable", "0");
                PER_ON_BRD_INFO_CONF_HELPER.saveOne(row);
            }
        }
        manage.set("cusstatus", "1");
        EXT_CASE_MANAGE_HELPER.saveOne(manage);
        return true;
    }
}
