package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;

public class BizObjEntityServiceImpl extends AbstractEntityService implements IBizObjEntityService {

    public BizObjEntityServiceImpl() {
        super("hrbm_bizobj");
    }
}
