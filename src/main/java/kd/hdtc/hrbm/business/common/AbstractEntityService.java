/*
 * Reads rows of one entity, fixed at construction, through a single shared HRBaseServiceHelper;
 * every lookup either builds a QFilter on id or passes the caller's filters straight through.
 */
package kd.hdtc.hrbm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 实体服务基类：按 id 或过滤条件读取一个实体的数据
 */
public abstract class AbstractEntityService {

    protected final HRBaseServiceHelper helper;

    protected AbstractEntityService(String entityNumber) {
        this.helper = new HRBaseServiceHelper(entityNumber);
    }

    public DynamicObject query(String fields, Long id) {
        return queryOne(fields, id);
    }

    public DynamicObject queryOne(String fields, Long id) {
        return helper.queryOne(new QFilter("id", "=", id).toArray());
    }

    public DynamicObject[] query(String fields, Long[] ids) {
        return helper.query(fields, new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    /**
     * Runs the full query and keeps the first row, so an empty result yields null rather than an
     * exception.
     */
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = helper.query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Counts by fetching only the id column of every match and taking the array length; no
     * matching rows gives 0.
     */
    public int count(QFilter[] filters) {
        return helper.query("id", filters).length;
    }
}
