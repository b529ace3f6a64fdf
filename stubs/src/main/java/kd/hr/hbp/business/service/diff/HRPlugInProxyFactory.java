// Stand-in for the platform's extension plug-in factory: a registry of plug-ins by ext-point name, empty at start.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    /** Registers a plug-in for an ext point (e.g. a test's plug-in for IActivityExtPlugin's name). */
    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /** Removes every registered plug-in. */
    public static void clear() {
        PLUGINS.clear();
    }

    /** A proxy over the plug-ins registered under extPointName that implement extPointType. */
    public static <T> HRPluginProxy<T> create(Object defaultPlugin, Class<T> extPointType, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extPointName, new ArrayList<>())) {
            if (extPointType.isInstance(plugin)) {
                plugins.add(extPointType.cast(plugin));
            }
        }
        return new HRPluginProxy<>(plugins);
    }
}
