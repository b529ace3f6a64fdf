// Stand-in for the platform's singleton factory: keeps one lazily created instance per class.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceGenUtil {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    /** Creates outside the map, since a class's initialisation may itself ask for other singletons. */
    public static <T> T getSingletonInstance(Class<T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            Object first = INSTANCES.putIfAbsent(clazz, instance);
            instance = first == null ? instance : first;
        }
        return clazz.cast(instance);
    }
}
