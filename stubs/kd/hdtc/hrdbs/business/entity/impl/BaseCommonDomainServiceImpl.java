// Replacement for the HR base module's common data service, over the platform's store.
package kd.hdtc.hrdbs.business.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;

public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {
    @Override
    public DynamicObject queryOneById(String entityName, String properties, String id) {
        return Store.loadSingle(entityName, id);
    }
}
