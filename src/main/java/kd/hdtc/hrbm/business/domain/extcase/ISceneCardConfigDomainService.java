package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * 场景卡片领域服务。卡片范围（分录 bdentryentity：bizmodeltype 模型实体编码、bizmodel 模型）为空时适用于全部模型
 */
public interface ISceneCardConfigDomainService {

    /**
     * 范围覆盖该模型（或其业务对象）的主卡片（cardtype 1010），无则返回 null
     */
    DynamicObject getMainCardFromBizObj(DynamicObject bizModel, Long bizObjId);

    /**
     * 主卡片中适用于该模型的推荐功能
     */
    List<SceneCardConfigRelFunctionBean> getSceneCardConfigRelFunctionList(Long mainCardId, BizModelDataBean bizModelDataBean);

    /**
     * 卡片分类为 cardClassify、范围覆盖该节点的启用卡片，按序号排序
     */
    List<SceneCardConfigBean> getMatchedSceneCardConfigList(Long nodeId, BizModelTypeEnum nodeType, String cardClassify);

    /**
     * 卡片配置的扩展范围（缓存于应用缓存），卡片不存在返回 null
     */
    ExtCaseUniversalRangeBo getExtCaseUniversalRange(Long sceneCardConfigId);
}
