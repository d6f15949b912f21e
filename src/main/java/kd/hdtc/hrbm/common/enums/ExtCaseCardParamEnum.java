/*
 * Names the four keys read from a scene card's paramrule JSON; each key is exposed through
 * getParamKey.
 */
package kd.hdtc.hrbm.common.enums;

/**
 * 场景卡片功能参数规则（paramrule JSON）的键
 */
public enum ExtCaseCardParamEnum {

    OPEN_TYPE("openType"),
    LIST_FORM_ID("listFormId"),
    PLUGIN("plugin"),
    LOOK_UP("lookUp");

    private final String paramKey;

    ExtCaseCardParamEnum(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamKey() {
        return paramKey;
    }
}
