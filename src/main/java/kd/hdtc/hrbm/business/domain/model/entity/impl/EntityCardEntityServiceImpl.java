/*
 * Entity card service over hrbm_entitycardentry; query loads the card by primary key through the
 * inherited helper's loadSingle.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IEntityCardEntityService;

public class EntityCardEntityServiceImpl extends AbstractEntityService implements IEntityCardEntityService {

    public EntityCardEntityServiceImpl() {
        super("hrbm_entitycardentry");
    }

    @Override
    public DynamicObject query(String fields, Object id) {
        return helper.loadSingle(id);
    }
}
