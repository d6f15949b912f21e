// Replacement for the HR base module's application cache: named regions of values shared by all pages.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache implements IHRAppCache {
    private static final Map<String, HRAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static IHRAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new HRAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
