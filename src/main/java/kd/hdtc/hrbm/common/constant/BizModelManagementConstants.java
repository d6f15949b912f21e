/*
 * Holds the business object type codes that place a node in a tree: the model tree reuses
 * BizObjConstants' set, and the base data tree has its own set.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * 业务模型管理常量
 */
public class BizModelManagementConstants {

    /**
     * 业务模型树的业务对象类型
     */
    public static final Set<String> BIZ_MODEL_BIZ_OBJ_TYPE_SET = BizObjConstants.BIZ_MODEL_TYPE_SET;

    /**
     * 基础资料树的业务对象类型
     */
    public static final Set<String> BASE_DATA_BIZ_OBJ_TYPE_SET = ImmutableSet.of("40", "50");

    private BizModelManagementConstants() {
    }
}
