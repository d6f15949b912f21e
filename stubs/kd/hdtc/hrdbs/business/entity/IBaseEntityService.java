// Replacement for the HR base module's data service of one entity.
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {
    /** The first row that passes the filters, or null. */
    DynamicObject queryOne(String fields, QFilter[] filters);
}
