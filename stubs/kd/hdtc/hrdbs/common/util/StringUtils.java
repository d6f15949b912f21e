// Replacement for the HR base module's string helper.
package kd.hdtc.hrdbs.common.util;

import kd.hr.hbp.common.util.HRStringUtils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return HRStringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return HRStringUtils.isNotEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return HRStringUtils.equals(a, b);
    }
}
