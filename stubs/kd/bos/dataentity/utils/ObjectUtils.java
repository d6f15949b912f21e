// Stand-in for the platform's object helper: null, empty text, collection, map or array is empty.
package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }
}
