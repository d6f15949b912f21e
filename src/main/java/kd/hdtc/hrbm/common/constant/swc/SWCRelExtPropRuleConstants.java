package kd.hdtc.hrbm.common.constant.swc;

/**
 * 薪酬福利关联扩展属性规则常量
 */
public interface SWCRelExtPropRuleConstants {
}
