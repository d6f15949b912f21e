/*
 * Relation service over hrbm_logicentityrel that groups the metadata rows of relation records by
 * their logic entity.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityRelBean;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;

public class LogicEntityRelEntityServiceImpl extends AbstractEntityService implements ILogicEntityRelEntityService {

    public LogicEntityRelEntityServiceImpl() {
        super("hrbm_logicentityrel");
    }

    @Override
    public Map<Long, List<LogicEntityRelBean>> queryLogicEntityRelEntryByLogicEntityId(Collection<Long> logicEntityIds) {
        Map<Long, List<LogicEntityRelBean>> relMap = new LinkedHashMap<>();
        // All relation records for the given ids come from one query. Each record's entry rows are
        // flattened into the list for its logic entity, so several records for the same entity
        // merge into one list in query order.
        for (DynamicObject rel : helper.query(null, new QFilter("logicentity.id", "in", logicEntityIds).toArray())) {
            List<LogicEntityRelBean> beans = relMap.computeIfAbsent(rel.getLong("logicentity"), id -> new ArrayList<>());
            for (DynamicObject entry : rel.getDynamicObjectCollection("entryentity")) {
                beans.add(new LogicEntityRelBean(entry.getString("metadatanum"), entry.getString("metadataname"),
                        entry.getString("table"), entry.getString("tablename")));
            }
        }
        // Ids with no relation record get no key at all, and a record with no entry rows yields an
        // empty list.
        return relMap;
    }
}
