package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展场景管理领域服务
 */
public interface IExtCaseManageDomainService {

    /**
     * 保存逻辑实体在该扩展场景下的管理数据（未生效），返回其 id
     *
     * @param caseRuleId 场景规则 id，无规则为 0
     * @param variables  场景变量，可为 null
     */
    Long saveExtCaseManage(DynamicObject logicEntity, Long extCaseId, long caseRuleId, Map<String, Object> variables);

    /**
     * 生效扩展场景管理数据
     */
    boolean effect(Long extCaseManageId);

    /**
     * 模型在扩展场景下的管理数据（含执行任务 task），无则返回 null
     */
    DynamicObject queryExtCaseManage(long extCaseId, String baseDataType, Long bizModelId);
}
