// Replacement for the HR base module's application cache region contract.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
