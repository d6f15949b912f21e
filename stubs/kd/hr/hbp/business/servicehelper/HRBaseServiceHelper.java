// Replacement for the HR base module's data service of one entity, over the platform's store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.loadSingle(entityName, pk);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.save(obj);
    }
}
