/*
 * Static-only factory that wires one LogicEntityPageSourceParam into all five helpers and returns
 * them as a LogicEntityPageSourceBo. Each build call creates fresh helpers.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 由页面打开来源构建 LogicEntityPageSourceBo
 */
public class LogicEntityPageSourceBoBuilder {

    private LogicEntityPageSourceBoBuilder() {
    }

    public static LogicEntityPageSourceBo build(LogicEntityPageSourceParam param) {
        return new LogicEntityPageSourceBo(new LogicEntityNumberGenerateBo(param), new HandleDataModelBizCaseBo(param),
                new FromOtherPageOpenBo(param), new PropKeyGenerateBo(param), new FieldTypeConfigBo(param));
    }
}
