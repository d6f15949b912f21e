package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TempMappingDomainServiceImpl implements ITempMappingDomainService {

    private static final HRBaseServiceHelper TEMP_MAPPING_HELPER = new HRBaseServiceHelper("hrbm_tempmapping");

    @Override
    public String generateRuleStr(String infoType, String mulLine) {
        return infoType + "_" + mulLine;
    }

    @Override
    public DynamicObject getTempMappingByRule(String rule) {
        return TEMP_MAPPING_HELPER.queryOne(new QFilter("rule", "=", rule).toArray());
    }
}
