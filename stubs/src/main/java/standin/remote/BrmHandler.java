// Stand-in for the brm rule engine: answers each request from the rule rows of its scene in the store.
// Reads brm_rule rows: scenenumber; condparam (an input param, or param.field of a row param; empty = always),
//   condop ("=", "!=", "<", "<=", ">", ">="), condvalue (text, or "today"); resultkey, resultvalue (text, or the id of a row
//   of resultentity when that is set); isdefault "1" = a default result of the scene's policy instead of a rule.
// Reply per request: {responseCode "200", serialNumber, policyResults: [{ruleResults: [{matchResults}], defaultResults}]}
//   (no policy when no rule matched and the scene has no default).
package standin.remote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

final class BrmHandler {

    private BrmHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("brm", "IBRMRuleService", "batchCallRuleEngine", a -> {
            Map<String, Object> base = (Map<String, Object>) a[0];
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> input : (List<Map<String, Object>>) a[1]) {
                replies.add(run(base.get("sceneNumber"), base.get("serialNumber"), input));
            }
            return replies;
        });
        Remote.on("brm", "IBRMRuleService", "batchCallRuleEngineDif", a -> {
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> request : (List<Map<String, Object>>) a[0]) {
                replies.add(run(request.get("sceneNumber"), request.get("serialNumber"), (Map<String, Object>) request.get("inputParams")));
            }
            return replies;
        });
    }

    private static Map<String, Object> run(Object scene, Object serialNumber, Map<String, Object> input) {
        List<Map<String, Object>> ruleResults = new ArrayList<>();
        Map<String, Object> defaults = new HashMap<>();
        for (DynamicObject rule : Store.query("brm_rule", new QFilter[]{new QFilter("scenenumber", "=", scene)}, "id", 0)) {
            String entity = rule.getString("resultentity");
            Object result = entity == null || entity.isEmpty() ? rule.getString("resultvalue") : Store.load(entity, Values.toLong(rule.get("resultvalue")));
            if ("1".equals(rule.getString("isdefault"))) {
                defaults.put(rule.getString("resultkey"), result);
            } else if (matches(rule, input)) {
                Map<String, Object> match = new HashMap<>();
                match.put(rule.getString("resultkey"), result);
                Map<String, Object> ruleResult = new HashMap<>();
                ruleResult.put("matchResults", match);
                ruleResults.add(ruleResult);
            }
        }
        List<Map<String, Object>> policies = new ArrayList<>();
        if (!ruleResults.isEmpty() || !defaults.isEmpty()) {
            Map<String, Object> policy = new HashMap<>();
            policy.put("ruleResults", ruleResults);
            policy.put("defaultResults", defaults);
            policies.add(policy);
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("responseCode", "200");
        reply.put("serialNumber", serialNumber);
        reply.put("policyResults", policies);
        return reply;
    }

    private static boolean matches(DynamicObject rule, Map<String, Object> input) {
        String param = rule.getString("condparam");
        if (param == null || param.isEmpty()) {
            return true;
        }
        int dot = param.indexOf('.');
        Object value = input == null ? null : input.get(dot < 0 ? param : param.substring(0, dot));
        if (dot > 0 && value instanceof DynamicObject) {
            value = ((DynamicObject) value).get(param.substring(dot + 1));
        }
        Object expected = rule.getString("condvalue");
        if ("today".equals(expected)) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            expected = today.getTime();
        }
        String op = rule.getString("condop");
        if (op == null || op.isEmpty() || "=".equals(op)) {
            return Values.same(value, expected);
        }
        if ("!=".equals(op)) {
            return !Values.same(value, expected);
        }
        if (value == null) {
            return false;
        }
        int cmp = Values.compare(value, expected);
        return "<".equals(op) ? cmp < 0 : "<=".equals(op) ? cmp <= 0 : ">".equals(op) ? cmp > 0 : ">=".equals(op) && cmp >= 0;
    }
}
