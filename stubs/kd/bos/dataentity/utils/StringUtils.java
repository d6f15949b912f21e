// Stand-in for the platform's string helper.
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtils {
    public static String join(Object[] items, String separator) {
        return Arrays.stream(items).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
