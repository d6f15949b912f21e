package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 模板映射（hrbm_tempmapping）领域服务
 */
public interface ITempMappingDomainService {

    /**
     * 问卷答案（信息类型、是否多行）组成的模板规则
     */
    String generateRuleStr(String infoType, String mulLine);

    /**
     * 规则对应的模板映射，无则返回 null
     */
    DynamicObject getTempMappingByRule(String rule);
}
