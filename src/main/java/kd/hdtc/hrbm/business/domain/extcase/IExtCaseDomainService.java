package kd.hdtc.hrbm.business.domain.extcase;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

/**
 * 扩展场景领域服务
 */
public interface IExtCaseDomainService {

    /**
     * 适用于该业务模型的扩展场景，无则返回 null
     */
    DynamicObject getMatchedExtCase(BizModelDataBean bizModelDataBean, boolean isCurrentIsv);
}
