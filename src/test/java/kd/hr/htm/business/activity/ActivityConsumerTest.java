/*
 * Feeds ActivityConsumer.onMessage with JSON messages for a seeded quit application, an hrcs
 * activity, an activity instance with one handler and the coop trigger template. It then checks
 * which messages are acked and how the cooperation or interview record, the application's status,
 * the bound task, calendar events and sent messages change. The remaining tests cover messages
 * that are skipped or acked without effect, an interrupted wait that throws without acking, and
 * initAllActivities storing the activity plan. That last test waits for the thread pools before it
 * reads the plan and the records.
 */
package kd.hr.htm.business.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.mq.MessageAcker;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;

/** Activity generation from queue messages, and the activity plan of new applications. */
class ActivityConsumerTest extends StoreTestBase {
    /**
     * Each acker call is logged as "ack <id>" or "discard <id>", so a test can compare the whole
     * sequence as one string, e.g. "[ack m1]".
     */
    private final List<String> acks = new ArrayList<>();
    private final MessageAcker acker = new MessageAcker() {
        public void ack(String messageId) {
            acks.add("ack " + messageId);
        }

        public void discard(String messageId) {
            acks.add("discard " + messageId);
        }
    };
    private long handler;
    private long apply;
    private long activity;
    private long ins;

    @BeforeEach
    void seed() {
        handler = save("bos_user", "name", "Li Lei").getLong("id");
        // Both activitystatus and interviewstatus start at 10 (to assign), so the tests can see
        // them move to 20 (processing) after a trigger.
        apply = save("htm_quitapplybasebill", "billno", "QA-1", "applytype", "1", "billstatus", "D", "quitstatus", "0",
                "activitystatus", "10", "interviewstatus", "10").getLong("id");
        activity = save("hrcs_activity", "name", "Work handover").getLong("id");
        DynamicObjectCollection handlers = new DynamicObjectCollection();
        handlers.addNew().set("fbasedataid", handler);
        // bizbillid holds the application id as a string; the single handler row's id is the
        // receiver later expected on the sent message.
        ins = save("hrcs_activityins", "taskstatus", "20", "bizbillid", String.valueOf(apply), "handlers", handlers).getLong("id");
        // The number matches COOP's trigger template, and its title is the one the sent handover
        // message must carry.
        save("msg_template", "number", "htm_coop_trigger", "msgchannel", "email", "msgtitle", "Handover to do");
    }

    /**
     * Reads activity, ins and apply at call time, so reassigning apply changes the next message;
     * extra is spliced inside the JSON object and so must start with a comma. Every message has id
     * "m1".
     */
    private void deliver(String bindBizKey, String extra) {
        new ActivityConsumer().onMessage("{\"activityId\":" + activity + ",\"instanceId\":" + ins + ",\"bizBillId\":" + apply
                + ",\"bindBizKey\":\"" + bindBizKey + "\",\"sla\":24" + extra + "}", "m1", false, acker);
    }

    @Test
    void handoverMessageTurnsTheRecordPendingAndIsAcked() {
        long coop = save("htm_coophandle", "quitapply", apply, "activity", activity, "coopstatus", "10").getLong("id");
        deliver("htm_workhandover", "");
        assertEquals("[ack m1]", acks.toString());
        DynamicObject record = load("htm_coophandle", coop);
        assertEquals("20", record.getString("coopstatus"));
        assertEquals(ins, record.getLong("activityins"));
        // An sla of 24 must give a deadline 24 × 3,600,000 = 86,400,000 ms after the trigger time.
        assertEquals(24 * 3600000L, record.getDate("deadline").getTime() - record.getDate("triggertime").getTime());
        assertEquals("20", load("htm_quitapplybasebill", apply).getString("activitystatus"));
        DynamicObject task = load("hrcs_activityins", ins);
        // The task is bound back to the record: bindbizbillid holds the cooperation record id as a
        // string, and biznum the application's bill number.
        assertEquals(String.valueOf(coop), task.getString("bindbizbillid"));
        assertEquals("QA-1", task.getString("biznum"));
        DynamicObject event = rows("htm_calendarevent").get(0);
        assertEquals("2", event.getString("eventtype"));
        assertEquals(coop, event.getLong("billid"));
        DynamicObject message = rows("standin_message").get(0);
        assertEquals(String.valueOf(handler), message.getString("receivers"));
        assertEquals(coop, message.getLong("bizdataid"));
        assertEquals("Handover to do", message.getString("title"));
    }

    @Test
    void interviewMessageWithTaskSwitchTwoSendsNoMessage() {
        long interview = save("htm_interviewhandle", "quitapply", apply, "activity", activity, "interviewstatus", "10").getLong("id");
        // taskSwitch "2" still moves the record and application to 20 and writes a calendar event
        // of type 3, but no message is sent.
        deliver("htm_interviewhandle", ",\"taskSwitch\":\"2\"");
        assertEquals("[ack m1]", acks.toString());
        assertEquals("20", load("htm_interviewhandle", interview).getString("interviewstatus"));
        assertEquals("20", load("htm_quitapplybasebill", apply).getString("interviewstatus"));
        assertEquals("3", rows("htm_calendarevent").get(0).getString("eventtype"));
        assertTrue(rows("standin_message").isEmpty());
    }

    @Test
    void messageWithEventTypeIsLeftAlone() {
        long coop = save("htm_coophandle", "quitapply", apply, "activity", activity, "coopstatus", "10").getLong("id");
        // With eventType present the message is neither acked nor discarded, and the record stays
        // at 10.
        deliver("htm_workhandover", ",\"eventType\":\"terminate\"");
        assertTrue(acks.isEmpty());
        assertEquals("10", load("htm_coophandle", coop).getString("coopstatus"));
    }

    @Test
    void messageWithNothingToTriggerIsAckedWithoutBinding() {
        // A record at 40 (terminated) has nothing to trigger; the second delivery uses id 999,
        // which has no application. Both are still acked, and neither binds the task nor writes a
        // calendar event.
        long coop = save("htm_coophandle", "quitapply", apply, "activity", activity, "coopstatus", "40").getLong("id");
        deliver("htm_workhandover", "");
        apply = 999L;
        deliver("htm_workhandover", "");
        assertEquals("[ack m1, ack m1]", acks.toString());
        assertEquals("40", load("htm_coophandle", coop).getString("coopstatus"));
        assertNull(load("hrcs_activityins", ins).get("bindbizbillid"));
        assertTrue(rows("htm_calendarevent").isEmpty());
    }

    @Test
    void unfinishedMessageIsRetriedAndNotAckedWhenTheWaitIsInterrupted() {
        // The interrupt flag is set before delivery so the consumer's wait fails with KDException;
        // the finally block clears the flag so it does not reach later tests.
        apply = save("htm_quitapplybasebill", "billno", "QA-2", "billstatus", "D").getLong("id");
        Thread.currentThread().interrupt();
        try {
            assertThrows(KDException.class, () -> deliver("htm_workhandover", ""));
        } finally {
            Thread.interrupted();
        }
        assertTrue(acks.isEmpty());
    }

    @Test
    void initAllActivitiesStoresThePlanOfEachApplicationAndItsRecords() throws InterruptedException {
        DynamicObjectCollection scheme = new DynamicObjectCollection();
        // Three scheme entries with the same activity; only the handover and interview pages yield
        // a record each, and htm_other yields none.
        for (String page : new String[]{"htm_workhandover", "htm_interviewhandle", "htm_other"}) {
            DynamicObject entry = scheme.addNew();
            entry.set("activity", activity);
            entry.set("actbizobj", save("bos_formmeta", "number", page).getLong("id"));
        }
        long plan = save("hrcs_activityscheme", "enable", "1", "bizobj", "htm_quitapply", "actschemeentry", scheme).getLong("id");
        // Saved with applytype 1 but loaded through htm_quitapplyemp; it must keep activityplan 0
        // and get no records, while the application loaded through htm_quitapply gets the plan.
        long other = save("htm_quitapplybasebill", "billno", "QA-3", "applytype", "1").getLong("id");
        IQuitActivityGenerateService.getInstance().initAllActivities(
                new DynamicObject[]{load("htm_quitapply", apply), load("htm_quitapplyemp", other)});
        // Plan and records are only asserted after the pools are idle.
        awaitPools();
        assertEquals(plan, load("htm_quitapplybasebill", apply).getLong("activityplan"));
        assertEquals(0L, load("htm_quitapplybasebill", other).getLong("activityplan"));
        List<DynamicObject> coops = rows("htm_coophandle");
        List<DynamicObject> interviews = rows("htm_interviewhandle");
        assertEquals(1, coops.size());
        assertEquals(1, interviews.size());
        assertEquals(apply, coops.get(0).getLong("quitapply"));
        assertEquals("10", coops.get(0).getString("coopstatus"));
        assertEquals("10", interviews.get(0).getString("interviewstatus"));
    }
}
