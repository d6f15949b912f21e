/*
 * Person info config service over hrbm_personinfoconf. It looks up the config row whose entityobj
 * field equals the given entity number, using a single filter through the inherited helper's
 * queryOne.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;

public class PersonInfoConfEntityServiceImpl extends AbstractEntityService implements IPersonInfoConfEntityService {

    public PersonInfoConfEntityServiceImpl() {
        super("hrbm_personinfoconf");
    }

    @Override
    public DynamicObject queryOriginalByEntityObj(String entityNumber) {
        return helper.queryOne(new QFilter("entityobj", "=", entityNumber).toArray());
    }
}
