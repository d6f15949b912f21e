/*
 * Field-name sets and a type mapping for logic entity property entries. They cover which entry
 * columns can be edited, which of those become locked once a property takes effect or syncs, how
 * platform short type names map to property field types, and which types are offered when an
 * extension case configures none. DEPT_FIELD_SET is a subset of FIELD_SET. The map is an immutable
 * Guava map, so looking up an unmapped platform type returns null.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * 属性常量：逻辑实体属性分录的字段
 */
public class PropConstants {

    /**
     * 属性分录上可编辑的字段
     */
    public static final Set<String> FIELD_SET = ImmutableSet.of("ename", "fieldtype", "epropkey", "must", "ebizrule",
            "fieldextattrname", "proplabelmul", "eindex", "edescription");

    /**
     * 属性生效或同步到实体后不能再改的字段
     */
    public static final Set<String> DEPT_FIELD_SET = ImmutableSet.of("fieldtype", "epropkey", "fieldextattrname");

    /**
     * 平台字段类型 -> 属性字段类型
     */
    public static final Map<String, String> PLATFORM_FIELD_TYPE_MAP = ImmutableMap.<String, String>builder()
            .put("text", "TextField").put("int", "IntegerField").put("long", "BigIntField")
            .put("decimal", "DecimalField").put("bool", "CheckBoxField").put("date", "DateField")
            .put("basedata", "BasedataField").put("combo", "ComboField").build();

    /**
     * 扩展场景没有配置时可选的字段类型
     */
    public static final Set<String> DEFAULT_FIELD_TYPE_SET = ImmutableSet.of("TextField", "IntegerField", "DecimalField",
            "AmountField", "DateField", "CheckBoxField", "ComboField", "BasedataField", "BasedataPropField");

    private PropConstants() {
    }
}
