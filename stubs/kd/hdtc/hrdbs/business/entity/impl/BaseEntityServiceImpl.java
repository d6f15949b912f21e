// Replacement for the HR base module's data service of one entity, over the HR data service helper.
package kd.hdtc.hrdbs.business.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseEntityServiceImpl implements IBaseEntityService {
    private final HRBaseServiceHelper helper;

    public BaseEntityServiceImpl(String entityNumber) {
        this.helper = new HRBaseServiceHelper(entityNumber);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    @Override
    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = helper.query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return queryOriginalOne(fields, filters);
    }

    @Override
    public boolean isExists(QFilter filter) {
        return helper.isExists(filter.toArray());
    }
}
