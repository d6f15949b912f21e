// Replacement for the HR base module's developer (ISV) helper: compares with the platform's current ISV.
package kd.hdtc.hrdbs.common.util;

import kd.bos.isv.ISVService;

public class IsvUtils {
    public static boolean isCurrentIsv(String isv) {
        return ISVService.getISVInfo().getId().equals(isv);
    }

    public static boolean isNotCurrentIsv(String isv) {
        return !isCurrentIsv(isv);
    }
}
