/*
 * Sends a success result message for a quit application to PerModifyResultCallBack and checks that
 * it only logs it: the message is neither acked nor discarded, quitstatus stays 0 and no operation
 * log row is written.
 */
package kd.hr.htm.business.application.mq.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mq.MessageAcker;
import kd.hr.htm.business.StoreTestBase;

class PerModifyResultCallBackTest extends StoreTestBase {

    @Test
    void messageIsOnlyLogged() {
        long apply = save("htm_quitapplybasebill", "billno", "QA-1", "quitstatus", "0").getLong("id");
        List<String> acks = new ArrayList<>();
        // Both acker methods record the id, so an empty list shows neither was called.
        new PerModifyResultCallBack().onMessage("{\"bizBillId\":" + apply + ",\"result\":\"success\"}", "m1", false,
                new MessageAcker() {
                    public void ack(String messageId) {
                        acks.add(messageId);
                    }

                    public void discard(String messageId) {
                        acks.add(messageId);
                    }
                });
        assertTrue(acks.isEmpty());
        assertEquals("0", load("htm_quitapplybasebill", apply).getString("quitstatus"));
        assertTrue(rows("standin_oplog").isEmpty());
    }
}
