// Replacement for the HR base module's data service of one entity.
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {
    DynamicObject[] query(String fields, QFilter[] filters);

    /** The first row that passes the filters, or null. */
    DynamicObject queryOriginalOne(String fields, QFilter[] filters);

    boolean isExists(QFilter filter);

    /** The first row that passes the filters, or null. */
    DynamicObject queryOne(String fields, QFilter[] filters);
}
