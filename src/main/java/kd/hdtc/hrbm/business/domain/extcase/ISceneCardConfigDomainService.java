package kd.hdtc.hrbm.business.domain.extcase;

import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;

/**
 * 场景卡片配置（hrbm_scenecardconfig）领域服务
 */
public interface ISceneCardConfigDomainService {

    /**
     * 卡片配置的通用范围；卡片不存在或未配置开发商范围时返回 null
     */
    ExtCaseUniversalRangeBo getExtCaseUniversalRange(long sceneCardConfigId);
}
