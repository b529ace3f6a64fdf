// Stand-in for the hpfs app (personnel changes): checks other open change bills and answers change-rule defaults from the store.
// Reads hpfs_perchgbill rows: employee, actionname, billno, effectdate, billstatus (open = A, B, C, D, G).
// Reads hpfs_chgrule rows: action (action id), fieldkey, defaultvalue (id of the default record, any entity).
package standin.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

final class HpfsHandler {

    private HpfsHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("hpfs", "IHPFSPersonChgService", "crossValidateBatch", a -> crossValidate((List<Map<String, Object>>) a[0]));
        Remote.on("hpfs", "IHPFSNewChgService", "getNewChgRuleByActionIds", a -> chgRules(Remote.ids(a[0])));
    }

    /**
     * Per employee, the open change bills: one effective after the effect time is not allowed (crossValidRes "1"),
     * one effective by then is allowed with a notice (crossValidRes "0", crossValidNoti "2").
     */
    private static Map<String, Object> crossValidate(List<Map<String, Object>> checks) {
        Map<Long, List<Map<String, String>>> data = new HashMap<>();
        for (Map<String, Object> check : checks) {
            Long employeeId = Values.toLong(check.get("employeeId"));
            Date effectTime = new Date(Values.toLong(check.get("effectTime")));
            List<Map<String, String>> bills = new ArrayList<>();
            for (DynamicObject bill : Store.query("hpfs_perchgbill", new QFilter[]{new QFilter("employee", "=", employeeId),
                    new QFilter("billstatus", "in", Remote.OPEN_BILL)}, "id", 0)) {
                Date effectDate = bill.getDate("effectdate");
                boolean after = effectDate != null && effectDate.after(effectTime);
                Map<String, String> row = new HashMap<>();
                row.put("actionName", bill.getString("actionname"));
                row.put("billNo", bill.getString("billno"));
                row.put("crossValidRes", after ? "1" : "0");
                row.put("crossValidNoti", after ? "1" : "2");
                bills.add(row);
            }
            if (!bills.isEmpty()) {
                data.put(employeeId, bills);
            }
        }
        return Remote.ok(data);
    }

    /** Per action with rules: per field key, the collection of its default records. */
    private static Map<String, Object> chgRules(List<Long> actionIds) {
        Map<Long, Map<String, DynamicObjectCollection>> data = new LinkedHashMap<>();
        for (DynamicObject rule : Store.query("hpfs_chgrule", new QFilter[]{new QFilter("action", "in", actionIds)}, "id", 0)) {
            DynamicObjectCollection defaults = data.computeIfAbsent(rule.getLong("action"), k -> new HashMap<>())
                    .computeIfAbsent(rule.getString("fieldkey"), k -> new DynamicObjectCollection());
            DynamicObject value = Store.byId(Values.toLong(rule.get("defaultvalue")));
            if (value != null) {
                defaults.add(value);
            }
        }
        return Remote.ok(data);
    }
}
