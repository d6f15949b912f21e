// Stand-in for the platform's page cache: text values per key for one page; put(key, null) removes.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
