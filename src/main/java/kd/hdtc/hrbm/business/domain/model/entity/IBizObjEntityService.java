package kd.hdtc.hrbm.business.domain.model.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务对象（hrbm_bizobj）实体服务
 */
public interface IBizObjEntityService {

    DynamicObject query(String fields, Long id);

    DynamicObject queryOne(String fields, Long id);
}
