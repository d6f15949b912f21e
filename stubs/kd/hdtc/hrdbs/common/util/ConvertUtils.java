// Replacement for the HR base module's conversion helper.
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertUtils {
    /** Null or empty gives 0; a boolean gives 1 or 0. */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    public static <T> List<T> toList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    /** Null or empty gives 0. */
    public static int toInt(Object value) {
        return toLong(value).intValue();
    }

    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value) {
        return (T) value;
    }
}
