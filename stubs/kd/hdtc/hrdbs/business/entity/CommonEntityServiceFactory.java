// Replacement for the HR base module's factory of data services by entity number.
package kd.hdtc.hrdbs.business.entity;

import kd.hdtc.hrdbs.business.entity.impl.BaseEntityServiceImpl;

public class CommonEntityServiceFactory {
    public static IBaseEntityService getEntityService(String entityNumber) {
        return new BaseEntityServiceImpl(entityNumber);
    }
}
