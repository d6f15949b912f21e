package kd.hdtc.hrbm.business.domain.model;

import java.util.Collection;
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
     * 属性及其逻辑实体（含业务对象）
     */
    List<DynamicObject> getPropInfoByIds(Collection<Long> propIds);

    /**
     * 这些属性中已被该逻辑实体的属性引用（作为回写目标）的属性 id
     */
    List<Long> getTargetPropIdList(long logicEntityId, List<Long> propIds);
}
