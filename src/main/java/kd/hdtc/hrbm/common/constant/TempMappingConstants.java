/*
 * Holds the preset hrbm_tempmapping ids for the plain base data template and the controlled base
 * data template.
 */
package kd.hdtc.hrbm.common.constant;

/**
 * 模板映射常量（hrbm_tempmapping 预置数据 id）
 */
public class TempMappingConstants {

    /**
     * 基础资料模板
     */
    public static final Long BASEDATA_TEMPLATE_ID = 2010L;

    /**
     * 受控基础资料模板
     */
    public static final Long ORG_BASEDATA_TEMPLATE_ID = 4020L;

    private TempMappingConstants() {
    }
}
