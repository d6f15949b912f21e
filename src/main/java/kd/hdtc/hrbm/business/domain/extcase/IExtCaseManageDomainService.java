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
     * 生效扩展场景管理数据：应用其扩展场景；失败时记录任务记录及明细（管理数据的 task），返回 false
     */
    boolean effect(Long extCaseManageId);

    /**
     * 扩展场景在某业务模型（模型实体编码 + id）下的管理数据，没有为 null
     */
    DynamicObject queryExtCaseManage(long extCaseId, String entityNumber, Long bizModelId);
}
