/*
 * Defines the business object type codes that count as business-model types;
 * BizModelManagementConstants shares this same set.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * 业务对象常量
 */
public class BizObjConstants {

    /**
     * 业务模型类的业务对象类型
     */
    public static final Set<String> BIZ_MODEL_TYPE_SET = ImmutableSet.of("10", "20", "30");

    private BizObjConstants() {
    }
}
