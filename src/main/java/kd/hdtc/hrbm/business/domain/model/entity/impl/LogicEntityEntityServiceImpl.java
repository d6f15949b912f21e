/*
 * Binds the logic entity service to hrbm_logicentity; every interface method is inherited from
 * AbstractEntityService.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;

public class LogicEntityEntityServiceImpl extends AbstractEntityService implements ILogicEntityEntityService {

    public LogicEntityEntityServiceImpl() {
        super("hrbm_logicentity");
    }
}
