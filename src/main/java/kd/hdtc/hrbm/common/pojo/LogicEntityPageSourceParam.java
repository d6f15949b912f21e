/*
 * Immutable carrier of everything a logic entity page was opened with. It is built once in the
 * constructor and read through getters. No argument is checked or copied, so the model, the map
 * and the show parameter stay shared with the caller.
 */
package kd.hdtc.hrbm.common.pojo;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;

/**
 * 逻辑实体页面的打开来源：页面模型、主实体、打开方式、当前节点、扩展场景及页面参数
 */
public class LogicEntityPageSourceParam {

    private final IDataModel model;

    /**
     * mainEntityId and nodeId are primitive longs, so passing a null Long at the call site throws
     * NullPointerException during unboxing.
     */
    private final long mainEntityId;

    private final String openType;

    private final long nodeId;

    private final String extCaseKey;

    private final Map<String, Object> customParams;

    private final FormShowParameter formShowParameter;

    public LogicEntityPageSourceParam(IDataModel model, long mainEntityId, String openType, long nodeId,
            String extCaseKey, Map<String, Object> customParams, FormShowParameter formShowParameter) {
        this.model = model;
        this.mainEntityId = mainEntityId;
        this.openType = openType;
        this.nodeId = nodeId;
        this.extCaseKey = extCaseKey;
        this.customParams = customParams;
        this.formShowParameter = formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public long getMainEntityId() {
        return mainEntityId;
    }

    public String getOpenType() {
        return openType;
    }

    public long getNodeId() {
        return nodeId;
    }

    public String getExtCaseKey() {
        return extCaseKey;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
