/*
 * Returns entity-card entries for a logic entity, including cards on its child logic entities,
 * with four fields loaded and sorted by index.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EntityCardDomainServiceImpl implements IEntityCardDomainService {

    private static final HRBaseServiceHelper ENTITY_CARD_HELPER = new HRBaseServiceHelper("hrbm_entitycardentry");

    @Override
    public DynamicObject[] queryEntityCards(long logicEntityId) {
        // The or-clause matches cards on entity 5 itself and on any entity whose pid is 5.
        QFilter filter = new QFilter("logicentity.id", "=", logicEntityId).or("logicentity.pid.id", "=", logicEntityId);
        return ENTITY_CARD_HELPER.query("logicentity,number,name,index", filter.toArray(), "index");
    }
}
