/*
 * Tests the two send paths of SendMessageUtil. Sending runs on a pool, so each test calls
 * awaitPools before reading the stored messages. sendMsg fills a template's brace placeholders
 * from the bill and addresses the users linked to the given employees; sendMsgByUser sends per
 * task, and here the failed task and the task whose switch is 2 produce nothing.
 */
package kd.hr.htm.business.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;

class SendMessageUtilTest extends StoreTestBase {

    @Test
    void aBillsMessageIsFilledFromItsTemplateAndGoesToTheEmployeesUsers() throws InterruptedException {
        long emp = save("hrpi_employee", "name", "Ann").getLong("id");
        // Links the employee to user 2, the receiver the assertion expects.
        save("hrpi_personuserrel", "employee", emp, "user", 2L);
        long apply = save("htm_quitapply", "billno", "Q1", "bb_em_tid", emp).getLong("id");
        // Placeholders name bill fields, including a dotted path through the employee reference.
        save("msg_template", "number", "htm_quitapply_term", "msgentity", "htm_quitapply", "msgtitle", "{billno} ended",
                "msgcontent", "{bb_em_tid.name}: {billno}", "msgchannel", "email");
        SendMessageUtil.sendMsg(new DynamicObject[]{load("htm_quitapply", apply)}, Arrays.asList(emp), "htm_quitapply_term");
        awaitPools();
        DynamicObject m = rows("standin_message").get(0);
        // The bill id comes back as text in nestbillid, with entity number and channel taken from
        // the template.
        assertEquals(Arrays.asList("Q1 ended", "Ann: Q1", "2", "email", "htm_quitapply", String.valueOf(apply)), Arrays.asList(m.getString("title"),
                m.getString("content"), m.getString("receivers"), m.getString("channel"), m.getString("entitynumber"), m.getString("nestbillid")));
    }

    @Test
    void taskMessagesSkipOnlyTheFailedAndSwitchedOffTasks() throws InterruptedException {
        long apply = save("htm_quitapply", "billno", "Q1").getLong("id");
        long activity = save("hrcs_activity", "name", "Handover").getLong("id");
        DynamicObject[] tasks = new DynamicObject[3];
        long failed = 0;
        for (int i = 0; i < 3; i++) {
            // Task 0 is listed as failed and task 1 has its switch at 2, leaving task 2 as the
            // only one sent.
            long ins = save("hrcs_activityins", "bindbizkey", "htm_workhandover", "taskswitch", i == 1 ? "2" : "1").getLong("id");
            failed = i == 0 ? ins : failed;
            tasks[i] = load("htm_coophandle", save("htm_coophandle", "quitapply", apply, "activity", activity, "activityins", ins).getLong("id"));
        }
        SendMessageUtil.sendMsgByUser(tasks, Arrays.asList(USER), "htm_coop_transfer", Collections.singletonMap(failed, "failed"));
        awaitPools();
        List<DynamicObject> sent = rows("standin_message");
        assertEquals(1, sent.size());
        long task = tasks[2].getLong("id");
        // The message points at the task by id, is tagged with the activity name, nests the bill
        // id, and its url opens the bound form on the task.
        assertEquals(Arrays.asList(task, "Handover", apply, "http://localhost:8080/ierp/?formId=htm_workhandover&pkId=" + task),
                Arrays.asList(sent.get(0).getLong("bizdataid"), sent.get(0).getString("tag"), sent.get(0).getLong("nestbillid"), sent.get(0).getString("url")));
    }
}
