/*
 * Asks the logic entity domain service for a number built from the page source's main entity id,
 * open type and node id. Nothing is cached, so each generate call queries the service again.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 新逻辑实体的默认编码，也是其编码必须的前缀
 */
public class LogicEntityNumberGenerateBo {

    private final LogicEntityPageSourceParam param;

    LogicEntityNumberGenerateBo(LogicEntityPageSourceParam param) {
        this.param = param;
    }

    public String generate() {
        return ServiceFactory.getService(ILogicEntityDomainService.class)
                .getLogicEntityNumber(param.getMainEntityId(), param.getOpenType(), param.getNodeId());
    }
}
