/*
 * Lists the platform short field types that a shared task pool offers as common filters; these are
 * the keys of PropConstants' platform type map except bool.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.List;

import com.google.common.collect.ImmutableList;

/**
 * 共享任务池常量
 */
public class SharedTaskPoolConstants {

    /**
     * 支持常用过滤的字段类型
     */
    public static final List<String> FILTER_SUPPORT_PROP_LIST =
            ImmutableList.of("text", "int", "long", "decimal", "date", "combo", "basedata");

    private SharedTaskPoolConstants() {
    }
}
