/*
 * Resolves the field types a property may use for the page's extension case by asking the base
 * config service, and falls back to the default set when nothing is configured.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.Set;

import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.common.constant.PropConstants;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 属性可选的字段类型：扩展场景的配置，未配置时为默认类型
 */
public class FieldTypeConfigBo {

    private final LogicEntityPageSourceParam param;

    FieldTypeConfigBo(LogicEntityPageSourceParam param) {
        this.param = param;
    }

    public Set<String> getConfigSet() {
        // Only a null result means there is no config; an empty set is non-null and is returned as
        // it is.
        Set<String> configured = ServiceFactory.getService(IBaseConfigDomainService.class).getFieldTypeConfig(param.getExtCaseKey());
        return configured == null ? PropConstants.DEFAULT_FIELD_TYPE_SET : configured;
    }
}
