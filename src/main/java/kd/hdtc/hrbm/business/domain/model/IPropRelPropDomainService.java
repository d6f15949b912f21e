package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 属性关联属性领域服务
 */
public interface IPropRelPropDomainService {

    /**
     * 获取源属性的关联属性（targetprop, reltype）
     */
    DynamicObject[] getPropRelPropInfoBySourcePropId(long sourcePropId);
}
