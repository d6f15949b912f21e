/*
 * Immutable bundle of the five page-source helpers. LogicEntityPageSourceBoBuilder builds each
 * helper around the same LogicEntityPageSourceParam, and the package-private constructor keeps
 * creation inside this package. Callers fetch the helper they need through its getter; the bundle
 * holds no logic of its own. Every helper reads the shared param on each call, so changes to the
 * param's model show up in all of them.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

/**
 * 逻辑实体页面按打开来源得到的各项处理：编码、扩展场景预置、从其他实体引入、属性标识、可选字段类型
 */
public class LogicEntityPageSourceBo {

    private final LogicEntityNumberGenerateBo logicEntityNumberGenerateBo;

    private final HandleDataModelBizCaseBo handleDataModelBizCaseBo;

    private final FromOtherPageOpenBo fromOtherPageOpenBo;

    private final PropKeyGenerateBo propKeyGenerateBo;

    private final FieldTypeConfigBo fieldTypeConfigBo;

    LogicEntityPageSourceBo(LogicEntityNumberGenerateBo logicEntityNumberGenerateBo,
            HandleDataModelBizCaseBo handleDataModelBizCaseBo, FromOtherPageOpenBo fromOtherPageOpenBo,
            PropKeyGenerateBo propKeyGenerateBo, FieldTypeConfigBo fieldTypeConfigBo) {
        this.logicEntityNumberGenerateBo = logicEntityNumberGenerateBo;
        this.handleDataModelBizCaseBo = handleDataModelBizCaseBo;
        this.fromOtherPageOpenBo = fromOtherPageOpenBo;
        this.propKeyGenerateBo = propKeyGenerateBo;
        this.fieldTypeConfigBo = fieldTypeConfigBo;
    }

    public LogicEntityNumberGenerateBo getLogicEntityNumberGenerateBo() {
        return logicEntityNumberGenerateBo;
    }

    public HandleDataModelBizCaseBo getHandleDataModelBizCaseBo() {
        return handleDataModelBizCaseBo;
    }

    public FromOtherPageOpenBo getFromOtherPageOpenBo() {
        return fromOtherPageOpenBo;
    }

    public PropKeyGenerateBo getPropKeyGenerateBo() {
        return propKeyGenerateBo;
    }

    public FieldTypeConfigBo getFieldTypeConfigBo() {
        return fieldTypeConfigBo;
    }
}
