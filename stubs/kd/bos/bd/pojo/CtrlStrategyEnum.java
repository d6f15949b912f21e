// Stand-in for the platform's control strategies of base data shared between organisations.
package kd.bos.bd.pojo;

public enum CtrlStrategyEnum {
    CU_ASSIGN("1", "逐级分配"),
    FREE_ASSIGN("2", "自由分配"),
    GLOBAL_SHARE("5", "全局共享"),
    CU_SHARE("6", "管控范围内共享"),
    PRIVATE("7", "私有");

    private final String value;
    private final String description;

    CtrlStrategyEnum(String value, String description) {
        this.value = value;
        this.description = description;
    }

    /** The strategy of a stored code, or null for an unknown one. */
    public static CtrlStrategyEnum getEnum(String value) {
        for (CtrlStrategyEnum strategy : values()) {
            if (strategy.value.equals(value)) {
                return strategy;
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }
}
