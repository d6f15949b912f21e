package kd.hdtc.hrbm.business.domain.model.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 实体卡片（hrbm_entitycardentry）实体服务
 */
public interface IEntityCardEntityService {

    /**
     * 按 id 取实体卡片，无则返回 null
     */
    DynamicObject query(String fields, Object id);
}
