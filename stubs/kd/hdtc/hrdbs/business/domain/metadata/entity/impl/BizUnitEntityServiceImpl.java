// Replacement for the HR base module's service of business units: the app row's business unit
// (bos_devportal_bizapp.bizunit).
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizUnitEntityServiceImpl implements IBizUnitEntityService {
    @Override
    public Optional<Object> getMetadataBizUnit(String entityId, String bizAppId) {
        DynamicObject app = new HRBaseServiceHelper("bos_devportal_bizapp").queryOne(
                new QFilter("id", "=", bizAppId).or("number", "=", bizAppId).toArray());
        return Optional.ofNullable(app == null ? null : app.getString("bizunit"));
    }
}
