/*
 * Presets two fields on the page's data model when a logic entity is opened: whether it is a main
 * entity, and its developer type.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import kd.bos.entity.datamodel.IDataModel;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 新逻辑实体按打开来源预置的数据：有主实体的是子实体；当前开发商新建的实体开发商类型为自有（1）
 */
public class HandleDataModelBizCaseBo {

    private static final String OWN_ISV_TYPE = "1";

    private final LogicEntityPageSourceParam param;

    HandleDataModelBizCaseBo(LogicEntityPageSourceParam param) {
        this.param = param;
    }

    public void handle() {
        IDataModel model = param.getModel();
        // A main entity id of 0 means there is no parent, so the new entity is itself a main
        // entity.
        model.setValue("mainentity", param.getMainEntityId() == 0L);
        model.setValue("isvtype", OWN_ISV_TYPE);
    }
}
