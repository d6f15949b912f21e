package kd.hdtc.hrbm.business.domain.model;

import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * 业务模型数据领域服务
 */
public interface IBizModelDataDomainService {

    /**
     * 模型不存在返回 null
     */
    BizModelDataBean getBizModelInfoById(BizModelTypeEnum bizModelType, Long bizModelId);

    /**
     * 有效（存在且未删除）的模型，否则返回 null
     */
    BizModelDataBean getValidBizModelInfoById(BizModelTypeEnum bizModelType, Long bizModelId);
}
