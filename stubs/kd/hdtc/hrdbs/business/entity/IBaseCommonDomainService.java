// Replacement for the HR base module's common data service over any entity.
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseCommonDomainService {
    DynamicObject[] queryByFilter(String entityNumber, String fields, QFilter[] filters);

    /** The row of an entity with this id, or null; the properties are all of them here. */
    DynamicObject queryOneById(String entityName, String properties, String id);

    /** One page (from 0) of the rows that pass the filters, in key order; empty past the last page. */
    DynamicObject[] queryPageCollection(String entityNumber, String fields, QFilter[] filters, int pageNo, int pageSize);
}
