// Stand-in for the platform's string helper (the common text helpers of commons-lang).
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
    public static String join(Object[] items, String separator) {
        return Arrays.stream(items).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
