// Stand-in for the platform's app cache factory: one in-memory map per region, kept for the process's life.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache implements IHRAppCache {

    private static final Map<String, IHRAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static IHRAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new HRAppCache());
    }

    /** Empties every region, for a run that starts again from a cleared store. */
    public static void clearAll() {
        REGIONS.values().forEach(cache -> ((HRAppCache) cache).values.clear());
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
