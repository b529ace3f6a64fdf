// Stand-in for the platform's singleton factory: keeps one lazily created instance per class.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceGenUtil {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getSingletonInstance(Class<T> clazz) {
        return clazz.cast(INSTANCES.computeIfAbsent(clazz, c -> {
            try {
                return c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + c.getName(), e);
            }
        }));
    }
}
