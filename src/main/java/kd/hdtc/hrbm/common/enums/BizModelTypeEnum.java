/*
 * Maps each business model level to its model entity number and back again; a lookup by number or
 * by level returns null when nothing matches.
 */
package kd.hdtc.hrbm.common.enums;

import java.util.Arrays;

/**
 * 业务模型类型，层级即模型树节点 id 的段数
 */
public enum BizModelTypeEnum {

    /**
     * Levels run from 2 for a cloud to 5 for a logic entity, and no type has level 1.
     */
    CLOUD(2, "hrbm_cloud"),
    APP(3, "hrbm_app"),
    BIZ_OBJ(4, "hrbm_bizobj"),
    LOGIC_ENTITY(5, "hrbm_logicentity");

    private final int level;

    private final String type;

    BizModelTypeEnum(int level, String type) {
        this.level = level;
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * 模型实体编码
     */
    public String getType() {
        return type;
    }

    /**
     * 按模型实体编码取类型，未知编码返回 null
     */
    public static BizModelTypeEnum getBizModelTypeByType(String type) {
        // equals is called on the constant's own type string, so a null argument matches nothing
        // and returns null.
        return Arrays.stream(values()).filter(value -> value.type.equals(type)).findFirst().orElse(null);
    }

    public static BizModelTypeEnum getBizModelTypeByLevel(int level) {
        return Arrays.stream(values()).filter(type -> type.level == level).findFirst().orElse(null);
    }
}
