package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * 属性领域服务
 */
public interface IPropDomainService {

    /**
     * 为平台实体的每个字段新建逻辑实体的属性，并记录其对应的元数据字段
     */
    void structPropAndRel(MainEntityType mainEntityType, DynamicObject logicEntity);
}
