/*
 * Query and count access to logic entities by id, id array or filters, returning loaded data
 * objects with the requested fields.
 */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 逻辑实体（hrbm_logicentity）实体服务
 */
public interface ILogicEntityEntityService {

    DynamicObject query(String fields, Long id);

    DynamicObject[] query(String fields, Long[] ids);

    DynamicObject queryOne(String fields, Long id);

    DynamicObject queryOne(String fields, QFilter[] filters);

    int count(QFilter[] filters);
}
