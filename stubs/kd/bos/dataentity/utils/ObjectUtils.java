// Stand-in for the platform's object helper: null, empty text, collection, map or array is empty.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(o);
    }
}
