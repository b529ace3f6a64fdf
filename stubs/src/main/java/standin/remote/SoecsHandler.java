// Stand-in for the soecs app (system config): answers whether sihc is enabled from a config row in the store.
// Reads soecs_sysconfig rows: number ("enablesihc"), value ("1"/"true" = enabled; no row = disabled).
package standin.remote;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

final class SoecsHandler {

    private SoecsHandler() {
    }

    static void register() {
        Remote.on("soecs", "SystemConfigMService", "enableSihc", a -> {
            List<DynamicObject> rows = Store.query("soecs_sysconfig", new QFilter[]{new QFilter("number", "=", "enablesihc")}, "id", 1);
            return !rows.isEmpty() && Values.toBoolean(rows.get(0).get("value"));
        });
    }
}
