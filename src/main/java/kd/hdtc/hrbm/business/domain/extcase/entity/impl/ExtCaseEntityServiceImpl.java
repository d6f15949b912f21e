/*
 * Binds the extension case entity to the generic entity reads and answers queryOriginalOne with
 * the inherited single read by id.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;

public class ExtCaseEntityServiceImpl extends AbstractEntityService implements IExtCaseEntityService {

    public ExtCaseEntityServiceImpl() {
        super("hrbm_extcase");
    }

    @Override
    public DynamicObject queryOriginalOne(String fields, Long id) {
        return queryOne(fields, id);
    }
}
