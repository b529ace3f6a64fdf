// Stand-in for the platform's app cache: an in-memory key/value region.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    /** The cached value as type, or null on a miss. */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
