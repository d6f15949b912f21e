/*
 * Recognizes the standard onboarding-person entity by its number; the candidate base info entity
 * is the only one listed.
 */
package kd.hdtc.hrbm.common.enums;

import java.util.Arrays;

/**
 * 入职人员信息的标准实体
 */
public enum OnBrdPersonEnum {

    CANDIDATE_BASE_INFO("hcf_canbaseinfo");

    private final String hcfNumber;

    OnBrdPersonEnum(String hcfNumber) {
        this.hcfNumber = hcfNumber;
    }

    /**
     * 非标准入职人员信息实体返回 null
     */
    public static OnBrdPersonEnum getEnumByHcfNumber(String hcfNumber) {
        // equals is called on the constant's own number, so a null argument returns null instead
        // of throwing.
        return Arrays.stream(values()).filter(e -> e.hcfNumber.equals(hcfNumber)).findFirst().orElse(null);
    }
}
