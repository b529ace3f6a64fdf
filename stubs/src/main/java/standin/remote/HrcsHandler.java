// Stand-in for the hrcs app (activity tasks, HR business-unit strategy, data permission): does each call's work on the store.
// Reads/writes hrcs_activityins: id, handlers (rows with fbasedataid = user id), taskstatus ("10" to assign, "20" processing,
//   "30" completed, "40" terminated, "50" suspended), handletime, handler, bindbizbillid, biznum, bizbillid, isabandon ("1" revoked).
// batchConsentTask moves the wf_task rows whose billno is that of the instance's bound row (bindbizbillid) to WF_HITASKINST.
// Reads hrcs_activityscheme (enable "1", bizobj = entity or table of the bill), hrcs_hrbustrategy (adminorg, 0 = any;
//   businesstype; hrbu) and hrcs_orgperm (user, permitem, empty = any; allorg "1" = every org; adminorg).
package standin.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import standin.Store;
import standin.Values;

final class HrcsHandler {

    private static final String INS = "hrcs_activityins";
    private static final List<String> OPEN = Arrays.asList("10", "20", "50");

    private HrcsHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        String act = "IHRCSActivityService";
        Remote.on("hrcs", act, "batchTransferTask", a -> setHandlers(Remote.ids(a[0]),
                Collections.singletonList(Values.toLong(a[1])), Collections.singletonList("20")));
        Remote.on("hrcs", act, "batchAssignTask", a -> setHandlers(Remote.ids(a[0]), Remote.ids(a[1]), OPEN));
        Remote.on("hrcs", act, "consentTask", a -> consent(Remote.ids(Collections.singletonList(a[0])), Values.toLong(a[1])));
        Remote.on("hrcs", act, "batchConsentTask", a -> consent(Remote.ids(a[0]), null));
        Remote.on("hrcs", act, "batchTerminateTask", a -> terminate(Remote.ids(a[0])));
        Remote.on("hrcs", act, "batchRevocation", a -> revoke((List<?>) a[0]));
        Remote.on("hrcs", act, "getActivitySchemeFromWorkflow", a -> scheme((DynamicObject) a[0]));
        Remote.on("hrcs", act, "updateTaskBindBillInfo", a -> bind(Values.toLong(a[0]), (String) a[1], a[2]));
        Remote.on("hrcs", act, "getActivityTasks", a -> tasks((QFilter) a[1]));
        Remote.on("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", a -> hrBu((Map<Long, Set<Long>>) a[0]));
        Remote.on("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                a -> permOrgs(Values.toLong(a[0]), (String) a[3]));
    }

    /** Sets the handlers of each instance whose status is allowed; to-assign becomes processing. */
    private static OperationResult setHandlers(List<Long> insIds, List<Long> userIds, List<String> allowed) {
        Map<Long, String> errors = new LinkedHashMap<>();
        for (Long id : insIds) {
            DynamicObject ins = Store.load(INS, id);
            if (ins == null || !allowed.contains(ins.getString("taskstatus"))) {
                errors.put(id, ins == null ? "task not found" : "task status " + ins.getString("taskstatus"));
                continue;
            }
            DynamicObjectCollection handlers = ins.getDynamicObjectCollection("handlers");
            handlers.clear();
            for (Long userId : userIds) {
                handlers.addNew().set("fbasedataid", userId);
            }
            ins.set("handlers", handlers);
            if ("10".equals(ins.getString("taskstatus"))) {
                ins.set("taskstatus", "20");
            }
            Store.save(ins);
        }
        return Remote.result(errors);
    }

    /** Completes open instances (handler = the user, or the current user); moves their workflow tasks to the history. */
    private static OperationResult consent(List<Long> insIds, Long userId) {
        Map<Long, String> errors = new LinkedHashMap<>();
        for (Long id : insIds) {
            DynamicObject ins = Store.load(INS, id);
            if (ins == null || !OPEN.contains(ins.getString("taskstatus"))) {
                errors.put(id, ins == null ? "task not found" : "task status " + ins.getString("taskstatus"));
                continue;
            }
            ins.set("taskstatus", "30");
            ins.set("handletime", new Date());
            ins.set("handler", userId != null ? userId : RequestContext.getOrCreate().getCurrUserId());
            Store.save(ins);
            Long boundId = Values.toLong(ins.get("bindbizbillid"));
            DynamicObject bound = boundId == null ? null : Store.byId(boundId);
            if (bound != null) {
                moveWfTasks(bound.getString("billno"));
            }
        }
        return Remote.result(errors);
    }

    /** The workflow tasks of a bill number leave wf_task for WF_HITASKINST, with all their fields and ids. */
    private static void moveWfTasks(String billno) {
        QFilter[] byBillno = {new QFilter("billno", "=", billno)};
        List<Object> ids = new ArrayList<>();
        for (DynamicObject task : Store.query("wf_task", byBillno, null, 0)) {
            ids.add(task.get("id"));
        }
        if (ids.isEmpty()) {
            return;
        }
        JSONArray moved = new JSONArray();
        for (Object row : JSON.parseArray(Store.toJson("wf_task"))) {
            if (ids.stream().anyMatch(id -> Values.same(id, ((JSONObject) row).get("id")))) {
                moved.add(row);
            }
        }
        Store.delete("wf_task", byBillno);
        JSONObject data = new JSONObject();
        data.put("WF_HITASKINST", moved);
        Store.loadJson(data.toJSONString());
    }

    /** Open instances become terminated; empty ids are skipped. */
    private static Object terminate(List<Long> insIds) {
        for (Long id : insIds) {
            DynamicObject ins = Store.load(INS, id);
            if (ins != null && OPEN.contains(ins.getString("taskstatus"))) {
                ins.set("taskstatus", "40");
                Store.save(ins);
            }
        }
        return null;
    }

    /** Open instances of the bills (bizbillid) are revoked: isabandon "1". */
    private static OperationResult revoke(List<?> billIds) {
        List<String> ids = new ArrayList<>();
        billIds.forEach(id -> ids.add(String.valueOf(id)));
        for (DynamicObject ins : Store.query(INS, new QFilter[]{new QFilter("bizbillid", "in", ids)}, null, 0)) {
            if (OPEN.contains(ins.getString("taskstatus")) && !"1".equals(ins.getString("isabandon"))) {
                ins.set("isabandon", "1");
                Store.save(ins);
            }
        }
        return Remote.result(Collections.<Long, String>emptyMap());
    }

    /** The first enabled activity scheme for the bill's entity (or its table). */
    private static Map<String, Object> scheme(DynamicObject bill) {
        String entity = bill.getDataEntityType().getName();
        List<DynamicObject> schemes = Store.query("hrcs_activityscheme", new QFilter[]{new QFilter("enable", "=", "1"),
                new QFilter("bizobj", "in", Arrays.asList(entity, Store.table(entity)))}, "id", 1);
        if (schemes.isEmpty()) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("success", Boolean.FALSE);
            return reply;
        }
        return Remote.ok(schemes.get(0));
    }

    private static Object bind(Long insId, String bindBizBillId, Object billno) {
        DynamicObject ins = Store.load(INS, insId);
        if (ins != null) {
            ins.set("bindbizbillid", bindBizBillId);
            ins.set("biznum", billno);
            Store.save(ins);
        }
        return null;
    }

    private static DynamicObjectCollection tasks(QFilter filter) {
        DynamicObjectCollection tasks = new DynamicObjectCollection();
        tasks.addAll(Store.query(INS, filter == null ? null : new QFilter[]{filter}, null, 0));
        return tasks;
    }

    /** Per admin org, the HR business unit of its strategy row for the business types (else of a row for any org). */
    private static List<Map<String, Long>> hrBu(Map<Long, Set<Long>> orgTypes) {
        List<Map<String, Long>> reply = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> orgType : orgTypes.entrySet()) {
            Long hrBu = null;
            for (DynamicObject row : Store.query("hrcs_hrbustrategy",
                    new QFilter[]{new QFilter("businesstype", "in", orgType.getValue())}, "id", 0)) {
                long org = row.getLong("adminorg");
                if (org == orgType.getKey()) {
                    hrBu = row.getLong("hrbu");
                    break;
                }
                if (org == 0L && hrBu == null) {
                    hrBu = row.getLong("hrbu");
                }
            }
            if (hrBu != null) {
                Map<String, Long> map = new HashMap<>();
                map.put("hrBuId", hrBu);
                reply.add(map);
            }
        }
        return reply;
    }

    /** The user's admin orgs for the permission item, or all orgs. */
    private static AuthorizedOrgResult permOrgs(Long userId, String permItemId) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        for (DynamicObject row : Store.query("hrcs_orgperm", new QFilter[]{new QFilter("user", "=", userId)}, "id", 0)) {
            String item = row.getString("permitem");
            if (item != null && !item.isEmpty() && !item.equals(permItemId)) {
                continue;
            }
            if ("1".equals(row.getString("allorg"))) {
                result.setHasAllOrgPerm(true);
            } else if (!result.getHasPermOrgs().contains(row.getLong("adminorg"))) {
                result.getHasPermOrgs().add(row.getLong("adminorg"));
            }
        }
        return result;
    }
}
