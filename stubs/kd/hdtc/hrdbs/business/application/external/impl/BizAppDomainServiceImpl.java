// Replacement for the HR base module's app service, over the platform's store.
package kd.hdtc.hrdbs.business.application.external.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.application.external.IBizAppDomainService;

public class BizAppDomainServiceImpl implements IBizAppDomainService {
    @Override
    public Map<String, DynamicObject> queryBizAppByBizAppNumberList(List<String> numbers) {
        Map<String, DynamicObject> apps = new LinkedHashMap<>();
        Store.load("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "in", numbers)}, null)
                .forEach(app -> apps.put(app.getString("number"), app));
        return apps;
    }
}
