package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

/**
 * Mutable holder that carries the inputs of a card jump from the caller into the factory and the
 * strategies. The scene card config's "id" selects the strategy, and its "cardjumptype" selects
 * the target form. It also holds the current node id, business model data, extension case, logic
 * entity id and an extra custom parameter map. Fields are package-private, with plain getters and
 * setters and no checks, so any of them may be null. Each strategy decides which fields it needs.
 */
public class BizModelCardParamBean {
    /**
     * 逻辑实体自定义配置
     */
    DynamicObject sceneCardConfig;
    /**
     * 卡片作用于的对象（哪个追述增项按钮）
     */
    Long currentNodeId;
    /**
     * 业务模型相关参数
     */
    BizModelDataBean bizModelDataBean;
    /**
     * 异动实例
     */
    DynamicObject extCase;
    /**
     * 逻辑实体id
     */
    Long logicEntityId;
    /**
     * 自定义参数
     */
    Map<String, Object> customParamMap;

    public DynamicObject getSceneCardConfig() {
        return sceneCardConfig;
    }

    public void setSceneCardConfig(DynamicObject sceneCardConfig) {
        this.sceneCardConfig = sceneCardConfig;
    }

    public Long getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Long currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public BizModelDataBean getBizModelDataBean() {
        return bizModelDataBean;
    }

    public void setBizModelDataBean(BizModelDataBean bizModelDataBean) {
        this.bizModelDataBean = bizModelDataBean;
    }

    public DynamicObject getExtCase() {
        return extCase;
    }

    public void setExtCase(DynamicObject extCase) {
        this.extCase = extCase;
    }

    /**
     * The map is stored and returned by reference. The abstract strategy copies its entries into
     * the opened form's custom parameters.
     */
    public Map<String, Object> getCustomParamMap() {
        return customParamMap;
    }

    public void setCustomParamMap(Map<String, Object> customParamMap) {
        this.customParamMap = customParamMap;
    }

    public Long getLogicEntityId() {
        return logicEntityId;
    }

    public void setLogicEntityId(Long logicEntityId) {
        this.logicEntityId = logicEntityId;
    }
}
