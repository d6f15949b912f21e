package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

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

    /**
     * 逻辑实体的属性，按序号排序
     */
    List<DynamicObject> getPropInfobyLogicEntityId(long logicEntityId);

    /**
     * 逻辑实体的属性，除去白名单（基础配置 PROP_WHITE_LIST，以逗号分隔的属性编码）中的系统属性
     */
    List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(Long logicEntityId);
}
