package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 属性关联属性领域服务
 */
public interface IPropRelPropDomainService {

    /**
     * 获取源属性的关联属性（targetprop, reltype）
     */
    DynamicObject[] getPropRelPropInfoBySourcePropId(long sourcePropId);

    /**
     * 逻辑实体属性的某类关联（sourceprop、targetprop 为属性 id）
     */
    List<DynamicObject> getProRelByEntityIdAndRelType(long entityId, String relType);
}
