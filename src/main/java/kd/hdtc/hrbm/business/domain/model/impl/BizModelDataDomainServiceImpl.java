/*
 * Loads a business model by type and id, using the type's entity number to choose the helper, and
 * wraps the result together with its type.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizModelDataDomainServiceImpl implements IBizModelDataDomainService {

    @Override
    public BizModelDataBean getBizModelInfoById(BizModelTypeEnum bizModelType, Long bizModelId) {
        // A null type or id short-circuits to null without running any query.
        DynamicObject bizModel = bizModelType == null || bizModelId == null ? null : new HRBaseServiceHelper(bizModelType.getType()).loadSingle(bizModelId);
        return bizModel == null ? null : new BizModelDataBean(bizModelType, bizModel);
    }

    @Override
    public BizModelDataBean getValidBizModelInfoById(BizModelTypeEnum bizModelType, Long bizModelId) {
        BizModelDataBean bean = getBizModelInfoById(bizModelType, bizModelId);
        // Models flagged deleted are treated the same as missing ones and yield null.
        return bean == null || bean.getBizModel().getBoolean("deleted") ? null : bean;
    }
}
