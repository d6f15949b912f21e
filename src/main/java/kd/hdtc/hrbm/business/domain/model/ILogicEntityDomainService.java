package kd.hdtc.hrbm.business.domain.model;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * 逻辑实体领域服务
 */
public interface ILogicEntityDomainService {

    DynamicObject getLogicEntityInfoById(Object id);

    /**
     * 业务对象的主逻辑实体，按序号排序
     */
    DynamicObject[] getRootLogicEntityByBizObjId(Long bizObjId);

    DynamicObject[] getLogicEntityByBizObjId(Set<Long> bizObjIds);

    /**
     * 为平台实体新建主逻辑实体下的子逻辑实体及其与元数据的关系
     */
    DynamicObject structLogicEntityAndRel(String entityNumber, String mainLogicEntityId, MainEntityType mainEntityType, String bizObjId);

    /**
     * 可映射为该逻辑实体子实体的平台实体（bos_entityobject）
     */
    List<QFilter> getAddEntityMetadataF7QFilter(Long logicEntityId);
}
