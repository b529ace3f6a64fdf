// Stand-in for the platform's extension plug-in proxy: calls each plug-in registered for its ext point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Runs fn on every registered plug-in in registration order and returns their results. */
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(fn.apply(plugin));
        }
        return results;
    }
}
