/*
 * Looks up template-mapping records by rule, id, or parent number with a multi-line flag, and
 * resolves a mapping to its platform template id.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TempMappingDomainServiceImpl implements ITempMappingDomainService {

    private static final HRBaseServiceHelper TEMP_MAPPING_HELPER = new HRBaseServiceHelper("hrbm_tempmapping");

    @Override
    public String generateRuleStr(String infoType, String mulLine) {
        // Builds the rule string used as the lookup key; "A" and "1" give "A_1", and null parts
        // become the text "null".
        return infoType + "_" + mulLine;
    }

    @Override
    public DynamicObject getTempMappingByRule(String rule) {
        // Looks up a single mapping whose rule equals the given string.
        return TEMP_MAPPING_HELPER.queryOne(new QFilter("rule", "=", rule).toArray());
    }

    @Override
    public DynamicObject getTempMappingById(long tempMappingId) {
        return TEMP_MAPPING_HELPER.loadSingle(tempMappingId);
    }

    @Override
    public String getPlatTemplateIdByTempMappingId(long tempMappingId) {
        DynamicObject tempMapping = getTempMappingById(tempMappingId);
        // A missing mapping or an empty template link gives "" instead of failing.
        DynamicObject template = tempMapping == null ? null : tempMapping.getDynamicObject("template");
        return template == null ? "" : template.getString("id");
    }

    @Override
    public String getBaseDataPlatTemplateIdById(boolean controlEntity) {
        // Control entities use the org base-data mapping; all others use the plain base-data
        // mapping.
        return getPlatTemplateIdByTempMappingId(controlEntity ? TempMappingConstants.ORG_BASEDATA_TEMPLATE_ID
                : TempMappingConstants.BASEDATA_TEMPLATE_ID);
    }

    @Override
    public DynamicObject getTempMapping(String parentNumber, boolean mulLine) {
        QFilter filter = new QFilter("parentnum", "=", parentNumber).and("mulline", "=", mulLine);
        return TEMP_MAPPING_HELPER.queryOne(filter.toArray());
    }
}
