/*
 * Looks up template mappings that turn a business template into a platform template: by a rule
 * string built from questionnaire answers, by id, or by main entity number and multi-line flag. It
 * also gives the platform template numbers for mappings and for base data.
 */
package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 模板映射（hrbm_tempmapping）领域服务：业务模板 -> 平台模板（template 指向平台模板的元数据）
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

    DynamicObject getTempMappingById(long tempMappingId);

    /**
     * 模板映射的平台模板编码，没有时为空串
     */
    String getPlatTemplateIdByTempMappingId(long tempMappingId);

    /**
     * 基础资料（受控或不受控）的平台模板编码
     */
    String getBaseDataPlatTemplateIdById(boolean controlEntity);

    /**
     * 主实体编码及多行标识对应的模板映射，无则 null
     */
    DynamicObject getTempMapping(String parentNumber, boolean mulLine);
}
