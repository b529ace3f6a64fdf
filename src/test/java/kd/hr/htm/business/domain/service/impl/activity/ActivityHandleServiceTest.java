/*
 * Tests IActivityHandleService on coop and interview handling records of one quit apply. record()
 * creates an activity instance and a record that point at each other. seed() creates the users and
 * the apply. The tests cover pre-operation checks, transfer, assign, reject and reminders.
 * Messages are read back from saved message rows after awaitPools(), because notifications are
 * sent from pools. The tests also cover recomputing the apply's activitystatus and interviewstatus
 * from its records.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.sdk.hr.htm.common.enums.ActivityTypeEnum;

class ActivityHandleServiceTest extends StoreTestBase {

    private final IActivityHandleService service = IActivityHandleService.getInstance();
    /**
     * Set by seed(). Later tests switch the request context to this user.
     */
    private long bob;
    /**
     * The apply that record() binds to. One test reassigns it mid-test to bind later records to
     * another apply.
     */
    private long apply;

    /** A record of the apply, bound to an instance of the status, task switch and handlers. */
    private long record(String page, String status, String taskSwitch, long... handlers) {
        // bizbillid ties the instance to the apply. taskswitch is stored on the instance as given.
        long ins = save("hrcs_activityins", "handlers", users(handlers), "taskstatus", status, "bindbizkey", page,
                "biznum", "Q1", "bizbillid", String.valueOf(apply), "taskswitch", taskSwitch).getLong("id");
        // Coop records keep their status in coopstatus and interview records in interviewstatus.
        // Both get the activity name Laptop and a finish date of now.
        long id = save(page, "quitapply", apply, "activityins", ins, "activity", save("hrcs_activity", "name", "Laptop"),
                page.equals("htm_coophandle") ? "coopstatus" : "interviewstatus", status, "finishdate", new java.util.Date()).getLong("id");
        // The record's id is known only after it is saved, so the instance is saved again with
        // bindbizbillid pointing back to it.
        save("hrcs_activityins", "id", ins, "bindbizbillid", String.valueOf(id));
        return id;
    }

    private void seed(String activityStatus) {
        // Saves the current user as u1 so handler names and numbers resolve.
        save("bos_user", "id", USER, "number", "u1");
        bob = save("bos_user", "name", "Bob", "number", "u2", "picturefield", "/bob.png").getLong("id");
        apply = save("htm_quitapply", "billno", "Q1", "quitstatus", "0", "bb_em_tid", save("hrpi_employee", "name", "Ann"),
                "activitystatus", activityStatus, "interviewstatus", "20").getLong("id");
    }

    /**
     * item1 must be equal. item2 only has to contain the expected text, and null is compared as
     * the text "null".
     */
    static void is(Object item1, Object item2, Tuple<?, ?> actual) {
        assertEquals(item1, actual.item1);
        assertTrue(String.valueOf(actual.item2).contains(String.valueOf(item2)), String.valueOf(actual.item2));
    }

    private static String status(long apply) {
        return load("htm_quitapply", apply).getString("interviewstatus");
    }

    /**
     * For each message of the template, joins the chosen fields with "/", then joins the messages
     * with ";" in row order.
     */
    private static String sent(String template, String... fields) {
        return rows("standin_message", new QFilter("template", "=", template)).stream()
                .map(m -> asList(fields).stream().map(m::getString).collect(Collectors.joining("/"))).collect(Collectors.joining(";"));
    }

    @Test
    void checksPassTheHandlerOfAProcessingTaskWithThePermission() {
        seed("20");
        long open = record("htm_coophandle", "20", "1", USER);
        long done = record("htm_coophandle", "30", "1", USER);
        // The current user handles the open task and the permission flag is off, so the check
        // passes.
        is(true, "", service.checkBeforeDoOp("donothing_transfer", false, open, "coop"));
        is(false, "已被驳回", service.checkBeforeDoOp("donothing_reject", false, open, "coop"));
        is(false, "已完成或已终止", service.checkHandlerAndStatus("coop", "donothing_submit", false, done));
        // "x" is neither coop nor interview.
        is(false, "data error!", service.checkHandlerAndStatus("x", "donothing_submit", false, done));
        Map<String, Object> list = new HashMap<>();
        list.put("page_type", "list");
        list.put("ids", asList(open));
        is(true, "", service.checkDialogBeforeDoOp("coop", "donothing_transfer", false, list));
        list.put("ids", asList(open, done));
        // The list holds the completed record, so the check fails on the selection.
        is(false, "所选单据", service.checkDialogBeforeDoOp("coop", "donothing_transfer", false, list));

        // Bob does not handle the task, so the handler check reports that the handler has changed.
        RequestContext.set(RequestContext.create(bob, "Bob"));
        is(false, "处理人已发生变更", service.checkHandlerAndStatus("coop", "donothing_transfer", false, open));

        // Once this permission item exists, the check with the permission flag on fails for Bob
        // until he is granted it on htm_coophandle.
        long item = save("perm_permitem", "number", "QXX0278").getLong("id");
        is(false, "“转处理”", service.checkBeforeDoOp("donothing_transfer", true, open, "coop"));
        save("perm_userperm", "user", bob, "app", "htm", "entity", "htm_coophandle", "permitem", String.valueOf(item));
        is(true, "", service.checkBeforeDoOp("donothing_transfer", true, open, "coop"));
        list.put("pageperm", "htm_other");
        // When pageperm names another entity, Bob's grant on htm_coophandle is not enough.
        assertEquals(false, service.checkDialogBeforeDoOp("coop", "donothing_transfer", true, list).item1);
    }

    @Test
    void transferAndAssignChangeHandlersNotifyAndNameFailedRows() throws InterruptedException {
        seed("20");
        long done = record("htm_coophandle", "30", "1", USER);
        long open = record("htm_coophandle", "20", "1", USER);
        // item2 lists the instance ids in the order of the record ids, so index 1 is the open
        // record's instance.
        Tuple<DynamicObject[], List<Long>> handles = service.getActivityIns("coop", "id", asList(done, open));
        long doneIns = load("htm_coophandle", done).getLong("activityins");

        Tuple<Boolean, Map<Long, String>> result = service.dealTransfer("coop", handles, load("bos_user", bob), null);
        awaitPools();
        // The completed task is refused, keyed by its instance id and given reason "task status
        // 30". Overall success is false.
        is(false, "{" + doneIns + "=task status 30}", result);
        assertEquals(bob, load("hrcs_activityins", handles.item2.get(1)).getLong("handlers.fbasedataid"));
        // Only the transferred open record is notified, with Bob as receiver.
        assertEquals(open + "/" + bob, sent("htm_coop_transfer", "bizdataid", "receivers"));

        Map<String, Object> report = service.buildOperateResultMap(handles, asList(done, open), result.item2);
        // One person succeeded and one failed. The export rows follow the order of the ids passed
        // in.
        assertEquals("1/1", report.get("successperson") + "/" + report.get("failperson"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) report.get("exportDataList");
        assertEquals("否task status 30", rows.get(0).get("issuccess") + "" + rows.get(0).get("reason"));
        assertEquals("是Ann", rows.get(1).get("issuccess") + "" + rows.get(1).get("quitapply.bb_em_tid.name"));
        assertEquals("reason", service.initOperateResultExcelHead().get(4).getFieldKey());

        // Assign succeeds with no failure map. The handler list is replaced by USER and Bob.
        is(true, null, service.dealAssign("coop", service.getActivityIns("coop", "id", asList(open)), users(USER, bob), "x"));
        awaitPools();
        assertEquals("HR Admin;Bob", service.getHandlerNames(load("htm_coophandle", open)));
        // The second message follows the transfer message and lists both receivers.
        assertEquals(bob + ";" + USER + "," + bob, sent("htm_coop_transfer", "receivers"));
    }

    @Test
    void rejectReopensTheRecordAndTheApplyAndNotifiesTheHandlers() throws InterruptedException {
        seed("30");
        // Both records are completed. Only done has taskswitch "1", and only done is expected to
        // be reopened and notified.
        long done = record("htm_interviewhandle", "30", "1", USER);
        long silent = record("htm_interviewhandle", "30", "2", USER);
        is(true, null, service.dealReject("interview", service.getActivityIns("interview", "id", asList(done, silent)), "r"));
        awaitPools();
        // done returns to 20 and loses its finish date, silent stays 30, and the apply's
        // interviewstatus goes back to 20.
        assertEquals("20null30/20", load("htm_interviewhandle", done).getString("interviewstatus") + load("htm_interviewhandle", done)
                .get("finishdate") + load("htm_interviewhandle", silent).getString("interviewstatus") + "/" + status(apply));
        assertEquals(done + "/" + apply, sent("htm_interview_reject", "bizdataid", "nestbillid"));
    }

    @Test
    void applyStatusesFollowTheirRecordsSingleAndBatch() {
        seed("20");
        // Three applies: the seeded one with a completed coop record and a pending interview
        // record, a second with a pending coop record only, and a third with no records.
        long[] applies = {apply, 0, 0};
        record("htm_coophandle", "30", "1", USER);
        record("htm_interviewhandle", "20", "1", USER);
        // Reassigning apply makes the next record() bind to the second apply.
        applies[1] = apply = save("htm_quitapply", "activitystatus", "20", "interviewstatus", "20").getLong("id");
        record("htm_coophandle", "20", "1", USER);
        applies[2] = save("htm_quitapply", "activitystatus", "20", "interviewstatus", "20").getLong("id");
        // The statuses expected per apply. With no interview record, the interview status becomes
        // 30, and with no record at all both become 30.
        String[] expected = {"30/20", "20/30", "30/30"};

        service.batchHandleActivityStatus(asList(applies[0], applies[1], applies[2]));
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], load("htm_quitapply", applies[i]).getString("activitystatus") + "/" + status(applies[i]));
            // Resets both statuses before the single-apply call, so the second assertion checks
            // handleActivityStatus on its own.
            save("htm_quitapply", "id", applies[i], "activitystatus", "20", "interviewstatus", "20");
            service.handleActivityStatus(applies[i]);
            assertEquals(expected[i], load("htm_quitapply", applies[i]).getString("activitystatus") + "/" + status(applies[i]));
        }
    }

    @Test
    void displayListsActivitiesWithHandlersAndRemindsThem() throws InterruptedException {
        seed("20");
        long done = record("htm_coophandle", "30", "1", USER, bob);
        record("htm_interviewhandle", "20", "1", USER);
        // A null status returns every activity, the pending interview first and then the completed
        // coop.
        Tuple<List<ActivityBean>, Map<String, String>> shown = service.getActivitiesByStatus(apply, null);
        assertEquals(asList("20", "30"), shown.item1.stream().map(ActivityBean::getStatus).collect(Collectors.toList()));
        assertEquals("Bob", shown.item1.get(1).getHandler().get(1).get("name"));
        // item2 maps a user id to a picture address ending with the user's picturefield.
        assertTrue(shown.item2.get(String.valueOf(bob)).endsWith("/bob.png"));

        DynamicObject coop = load("htm_coophandle", done);
        // Each handler is shown as name-number, joined by ";" in handler order.
        assertEquals("HR Admin-u1;Bob-u2", service.getAllHandlers(coop.getDynamicObjectCollection("activityins.handlers")));
        service.remind(ActivityTypeEnum.COOP, coop);
        awaitPools();
        assertEquals(USER + "," + bob, sent("htm_coop_remind", "receivers"));
        String url = service.buildUrl(coop);
        assertTrue(url.startsWith("http://localhost") && url.contains("formId=htm_coophandle") && url.contains("pkId=" + done), url);
    }
}
