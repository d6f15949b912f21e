// Replacement for the HR base module's conversion helper.
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertUtils {
    /** Null or empty gives 0. */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    public static <T> List<T> toList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }
}
