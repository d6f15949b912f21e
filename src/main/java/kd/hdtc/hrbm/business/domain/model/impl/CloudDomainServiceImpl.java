/*
 * Loads one cloud record by primary key through a shared helper, with no filtering or caching of
 * its own.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CloudDomainServiceImpl implements ICloudDomainService {

    private static final HRBaseServiceHelper CLOUD_HELPER = new HRBaseServiceHelper("hrbm_cloud");

    @Override
    public DynamicObject getCloudInfoById(Long cloudId) {
        return CLOUD_HELPER.loadSingle(cloudId);
    }
}
