package kd.hdtc.hrbm.business.domain.model;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
     * 按 id 顺序的属性，带属性标识 propkey
     */
    List<DynamicObject> getPropInfoByIds(Collection<Long> ids);

    /**
     * 属性的 id、编码、名称
     */
    List<DynamicObject> getSimplePropList(Set<Long> ids);

    /**
     * 逻辑实体的属性（不含白名单中的系统属性），按序号排序，带属性标识 propkey
     */
    List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(long logicEntityId);

    /**
     * 逻辑实体（null 为新实体）可用的属性序号
     */
    LinkedList<Integer> getPropIndexList(Long logicEntityId, int count);

    /**
     * 新的属性标识
     */
    Queue<String> getPropNumberList(int count, long logicEntityId, DynamicObjectCollection entry);

    /**
     * 新的属性标识，以 stem 为词干
     */
    Queue<String> getPropNumberList(int count, long logicEntityId, DynamicObjectCollection entry, String stem);

    /**
     * 这些属性中已被该逻辑实体的属性引用（作为回写目标）的属性 id
     */
    List<Long> getTargetPropIdList(long logicEntityId, List<Long> propIds);

    /**
     * 逻辑实体的属性，按序号排序
     */
    List<DynamicObject> getPropInfobyLogicEntityId(long logicEntityId);
}
