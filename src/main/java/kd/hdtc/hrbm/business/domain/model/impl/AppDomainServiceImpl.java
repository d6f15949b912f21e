/*
 * App lookups on hrbm_app through one shared helper: a single app by id, or all the apps of a
 * cloud.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppDomainServiceImpl implements IAppDomainService {

    private static final HRBaseServiceHelper APP_HELPER = new HRBaseServiceHelper("hrbm_app");

    @Override
    public DynamicObject getAppInfoById(Long appId) {
        return APP_HELPER.loadSingle(appId);
    }

    @Override
    public List<DynamicObject> getAppInfoListByCloudId(Long cloudId) {
        // Apps come back sorted by their index field, and the returned list is a fixed-size view
        // over the query array.
        return Arrays.asList(APP_HELPER.query(null, new QFilter("cloud.id", "=", cloudId).toArray(), "index"));
    }
}
