// Replacement for the HR base module's common data service, over the HR data service helper.
package kd.hdtc.hrdbs.business.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {
    @Override
    public DynamicObject[] queryByFilter(String entityNumber, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).query(fields, filters);
    }

    @Override
    public DynamicObject queryOneById(String entityName, String properties, String id) {
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }

    @Override
    public DynamicObject[] queryPageCollection(String entityNumber, String fields, QFilter[] filters, int pageNo, int pageSize) {
        return java.util.Arrays.stream(new HRBaseServiceHelper(entityNumber).query(fields, filters, "id"))
                .skip((long) pageNo * pageSize).limit(pageSize).toArray(DynamicObject[]::new);
    }
}
