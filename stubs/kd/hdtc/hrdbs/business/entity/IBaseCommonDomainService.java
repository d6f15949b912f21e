// Replacement for the HR base module's common data service over any entity.
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBaseCommonDomainService {
    /** The row of an entity with this id, or null; the properties are all of them here. */
    DynamicObject queryOneById(String entityName, String properties, String id);
}
