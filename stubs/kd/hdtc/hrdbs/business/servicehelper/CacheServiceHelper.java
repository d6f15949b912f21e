// Replacement for the HR base module's cache helper, over the application cache.
package kd.hdtc.hrdbs.business.servicehelper;

import kd.hr.hbp.common.cache.HRAppCache;

public class CacheServiceHelper {
    public static void removeAppCache(String appId, String key) {
        HRAppCache.get(appId).remove(key);
    }
}
