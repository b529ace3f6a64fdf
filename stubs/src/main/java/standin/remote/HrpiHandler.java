// Stand-in for the hrpi app (person library): checks given person data against the persons in the store.
// Reads hrpi_employee rows (phone, empnumber, email) and hrpi_percre rows (number, credentialstype).
package standin.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;

final class HrpiHandler {

    private HrpiHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("hrpi", "IHRPIEmployeeService", "checkEmployeeByOpt", a -> check((List<Map<String, Object>>) a[0]));
    }

    /** Per check: the input echoed, result true when no person shares a value, else checkhr = [{repeatkey}]. */
    private static List<Map<String, Object>> check(List<Map<String, Object>> checks) {
        List<Map<String, Object>> reply = new ArrayList<>();
        for (Map<String, Object> check : checks) {
            ArrayList<Map<String, Object>> repeats = new ArrayList<>();
            repeat(repeats, check, "phone", "hrpi_employee", "phone", null);
            repeat(repeats, check, "number", "hrpi_employee", "empnumber", null);
            repeat(repeats, check, "email", "hrpi_employee", "email", null);
            Object cardType = check.get("cardtype");
            repeat(repeats, check, "cardno", "hrpi_percre", "number",
                    cardType == null ? null : new QFilter("credentialstype", "=", cardType));
            Map<String, Object> row = new HashMap<>(check);
            row.put("result", repeats.isEmpty());
            if (!repeats.isEmpty()) {
                row.put("checkhr", repeats);
            }
            reply.add(row);
        }
        return reply;
    }

    private static void repeat(List<Map<String, Object>> repeats, Map<String, Object> check, String key, String entity,
            String field, QFilter more) {
        Object value = check.get(key);
        if (value == null || value.toString().trim().isEmpty()) {
            return;
        }
        QFilter filter = new QFilter(field, "=", value.toString().trim());
        if (more != null) {
            filter.and(more);
        }
        if (!Store.query(entity, new QFilter[]{filter}, null, 1).isEmpty()) {
            Map<String, Object> repeat = new HashMap<>();
            repeat.put("repeatkey", key);
            repeats.add(repeat);
        }
    }
}
