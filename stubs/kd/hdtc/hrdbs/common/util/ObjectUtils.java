// Replacement for the HR base module's object helper of this product line.
package kd.hdtc.hrdbs.common.util;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }
}
