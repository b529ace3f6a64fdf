/*
 * Tests the handover service. coop creates a handover record and an activity instance that point
 * at each other, with the given status and handler. The tests check how dealSubmit and
 * dealActivityStaus move the application's activitystatus, and how the instance lookups filter by
 * the current user.
 */
package kd.hr.htm.business.domain.service.impl.coop;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;

class CoopHandleServiceTest extends StoreTestBase {

    private final ICoopHandleService service = ICoopHandleService.getInstance();

    /** A handover of the apply in the status, bound to an instance handled by the user. */
    private static long[] coop(long apply, String status, long handler) {
        // The instance is saved first so the record can reference it, then saved again with the
        // record id as bindbizbillid to close the two-way link.
        long ins = save("hrcs_activityins", "handlers", users(handler), "taskstatus", status).getLong("id");
        long id = save("htm_coophandle", "quitapply", apply, "activityins", ins, "coopstatus", status).getLong("id");
        save("hrcs_activityins", "id", ins, "bindbizbillid", String.valueOf(id));
        return new long[]{id, ins};
    }

    private static String status(long apply) {
        return load("htm_quitapply", apply).getString("activitystatus");
    }

    @Test
    void submittingTheLastOpenHandoverCompletesTheApplyActivity() {
        long apply = save("htm_quitapply", "billstatus", "D", "activitystatus", "20").getLong("id");
        long first = coop(apply, "30", USER)[0];
        long last = coop(apply, "20", USER)[0];
        // Submitting one handover while another is still at 20 returns true but leaves the apply
        // at 20; submitting the last open one moves it to 30.
        assertEquals(Boolean.TRUE, service.dealSubmit(load("htm_coophandle", first)).item1);
        assertEquals("20", status(apply));
        service.dealSubmit(load("htm_coophandle", last));
        assertEquals("30", status(apply));

        long saved = save("htm_quitapply", "activitystatus", "20").getLong("id");
        long done = coop(saved, "30", USER)[0];
        // Return value and stored status are checked together: bill status A gives false and
        // leaves 20, while C gives true and sets 30.
        assertEquals("false20", service.dealActivityStaus("A", saved, done) + status(saved));
        assertEquals("true30", service.dealActivityStaus("C", saved, done) + status(saved));
    }

    @Test
    void lookupsGiveInstancesOfRecordsAndOfTheCurrentUser() {
        // Three instances on apply 1: two handled by USER and one by user 99.
        long[] mine = coop(1L, "20", USER);
        long[] other = coop(1L, "20", 99L);
        long[] mine2 = coop(1L, "30", USER);
        assertEquals(asList(mine[1], other[1]), service.getActivityIns("id", asList(mine[0], other[0])).item2);
        // The user filter drops the instance handled by 99; a null id list means all of the
        // current user's instances, in saved order.
        assertEquals(asList(mine[1]), service.getActivityInsOfUser(asList(mine[0], other[0])));
        assertEquals(asList(mine[1], mine2[1]), service.getActivityInsOfUser(null));
        assertTrue(service.getCoopPageNumbers().containsAll(asList("htm_workhandover", "htm_coopcommon")));
    }
}
