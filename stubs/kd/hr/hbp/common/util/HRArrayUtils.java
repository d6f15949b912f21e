// Replacement for the HR base module's array helper.
package kd.hr.hbp.common.util;

public class HRArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
