/*
 * Query contract for extension case rows: a filtered multi-row read and a single read by id.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 扩展场景（hrbm_extcase）实体服务
 */
public interface IExtCaseEntityService {

    DynamicObject[] query(String fields, QFilter[] filters);

    DynamicObject queryOriginalOne(String fields, Long id);
}
