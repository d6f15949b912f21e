// Replacement for the HR base module's array helper.
package kd.hdtc.hrdbs.common.util;

public class HDTCArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
