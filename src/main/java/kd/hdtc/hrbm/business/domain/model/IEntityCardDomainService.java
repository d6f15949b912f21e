package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 实体卡片领域服务
 */
public interface IEntityCardDomainService {

    /**
     * 逻辑实体及其子实体的实体卡片，按序号排序
     */
    DynamicObject[] queryEntityCards(long logicEntityId);
}
