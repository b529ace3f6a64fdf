/*
 * Raises a business event on htm_quitapply whose keys are quit application ids and checks
 * QuitApplyTerminatePlugin. An application without a running workflow is terminated: billstatus F,
 * quitstatus 2, the current user as terminator, a termination time, and status 40 on the
 * application, its cooperation record and its task. An application with a running process instance
 * keeps its statuses, and the process is abandoned instead. A key that is not a number fails the
 * event before any id is handled.
 */
package kd.hr.htm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;

/** The business event that terminates quit applications. */
class QuitApplyTerminatePluginTest extends StoreTestBase {
    private long apply;
    private long inFlow;
    private long ins;
    private long coop;
    private long process;

    @BeforeEach
    void seed() {
        apply = save("htm_quitapplybasebill", "billno", "QA-1", "applytype", "1", "billstatus", "D", "quitstatus", "0",
                "activitystatus", "20").getLong("id");
        ins = save("hrcs_activityins", "taskstatus", "20", "bizbillid", String.valueOf(apply)).getLong("id");
        coop = save("htm_coophandle", "quitapply", apply, "coopstatus", "20", "activityins", ins).getLong("id");
        inFlow = save("htm_quitapplybasebill", "billno", "QA-2", "applytype", "1", "billstatus", "D", "quitstatus", "0").getLong("id");
        // The process instance is found by businesskey, the bill id as a string, so inFlow counts
        // as in workflow.
        process = save("wf_processinstance", "businesskey", String.valueOf(inFlow), "status", "running").getLong("id");
    }

    private Object raise(String... keys) {
        return new QuitApplyTerminatePlugin().handleEvent(new EntityEvent("test", "htm_quitapply", Arrays.asList(keys)));
    }

    @Test
    void terminatesTheApplicationOrItsRunningWorkflow() {
        raise(String.valueOf(apply), String.valueOf(inFlow));
        DynamicObject terminated = load("htm_quitapplybasebill", apply);
        assertEquals("F", terminated.getString("billstatus"));
        assertEquals("2", terminated.getString("quitstatus"));
        assertEquals(USER, terminated.getLong("terminator"));
        assertNotNull(terminated.getDate("terminationtime"));
        assertEquals("40", terminated.getString("activitystatus"));
        assertEquals("40", load("htm_coophandle", coop).getString("coopstatus"));
        assertEquals("40", load("hrcs_activityins", ins).getString("taskstatus"));
        assertEquals("abandoned", load("wf_processinstance", process).getString("status"));
        DynamicObject flowBill = load("htm_quitapplybasebill", inFlow);
        assertEquals("D", flowBill.getString("billstatus"));
        assertEquals("0", flowBill.getString("quitstatus"));
    }

    @Test
    void nonNumericKeyFailsBeforeAnyIdIsHandled() {
        // "QA-2" is a bill number, not an id; parsing fails with NumberFormatException and the
        // first, valid id is left untouched, showing every key is parsed before any application
        // changes.
        assertThrows(NumberFormatException.class, () -> raise(String.valueOf(apply), "QA-2"));
        assertEquals("D", load("htm_quitapplybasebill", apply).getString("billstatus"));
        assertEquals("20", load("htm_coophandle", coop).getString("coopstatus"));
    }
}
