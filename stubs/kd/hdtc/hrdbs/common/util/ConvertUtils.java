// Replacement for the HR base module's conversion helper.
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertUtils {
    /** A modifiable list of the items. */
    public static <T> List<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
