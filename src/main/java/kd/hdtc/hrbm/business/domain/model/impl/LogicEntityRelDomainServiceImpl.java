/*
 * Collects the metadata entries of every relation record for a logic entity into one flat list.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityRelDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class LogicEntityRelDomainServiceImpl implements ILogicEntityRelDomainService {

    private static final HRBaseServiceHelper LOGIC_ENTITY_REL_HELPER = new HRBaseServiceHelper("hrbm_logicentityrel");

    @Override
    public List<DynamicObject> getLogicEntityRelInfoByLogicEntityId(Long logicEntityId) {
        List<DynamicObject> relEntries = new ArrayList<>();
        // Several relation headers may match; their entry rows are appended in query order, and an
        // entity with no relations gives an empty list.
        for (DynamicObject rel : LOGIC_ENTITY_REL_HELPER.query(null, new QFilter("logicentity.id", "=", logicEntityId).toArray())) {
            relEntries.addAll(rel.getDynamicObjectCollection("entryentity"));
        }
        return relEntries;
    }
}
