// Replacement for the HR base module's factory of data services per entity, over the HR data service helper.
package kd.hdtc.hrdbs.business.entity;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonEntityServiceFactory {
    public static IBaseEntityService getEntityService(String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        return (fields, filters) -> {
            kd.bos.dataentity.entity.DynamicObject[] rows = helper.query(fields, filters);
            return rows.length == 0 ? null : rows[0];
        };
    }
}
