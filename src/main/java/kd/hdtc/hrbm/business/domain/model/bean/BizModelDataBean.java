/*
 * Immutable pair of a business model's type and its loaded data object, so callers can pass a
 * model along with the type that tells which entity it was read from.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * 业务模型数据：模型类型及模型数据
 */
public class BizModelDataBean {

    private final BizModelTypeEnum bizModelType;

    private final DynamicObject bizModel;

    public BizModelDataBean(BizModelTypeEnum bizModelType, DynamicObject bizModel) {
        this.bizModelType = bizModelType;
        this.bizModel = bizModel;
    }

    public BizModelTypeEnum getBizModelType() {
        return bizModelType;
    }

    public DynamicObject getBizModel() {
        return bizModel;
    }
}
