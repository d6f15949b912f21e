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

    /** Rows with their key and the fields asked for (a dotted field keeps its whole reference). */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, filters, orderBy).stream().map(row -> project(row, fields)).toArray(DynamicObject[]::new);
    }

    private static DynamicObject project(DynamicObject row, String fields) {
        if (fields == null || fields.isBlank()) {
            return row;
        }
        DynamicObject projected = new DynamicObject(row.getEntityName());
        projected.set("id", row.getPkValue());
        for (String field : fields.split(",")) {
            String name = field.trim().split("\\.")[0];
            if (row.containsProperty(name)) {
                projected.set(name, row.get(name));
            }
        }
        return projected;
    }

    public DynamicObject queryOne(QFilter[] filters) {
        DynamicObject[] rows = query(null, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.load(entityName, filters, null).isEmpty();
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.save(obj);
    }

    /** The row of this key with the fields asked for, or null. */
    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, new QFilter("id", "=", pk).toArray());
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, filter.toArray());
    }

    /** Whole rows. */
    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters);
    }

    /** Deletes the rows that pass the filters. */
    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }
}
