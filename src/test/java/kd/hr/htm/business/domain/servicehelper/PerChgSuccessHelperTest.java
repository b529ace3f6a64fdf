/*
 * Checks handleSuccess on two bills at quitstatus 0: only the one with synresult 1 becomes 1, and
 * the other still has its in-memory perchgstatus change stored afterwards, showing that every bill
 * passed in is saved.
 */
package kd.hr.htm.business.domain.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;

class PerChgSuccessHelperTest extends StoreTestBase {

    @Test
    void onlyABillSyncedWithYesBecomesResignedAndEveryBillIsSaved() {
        long synced = save("htm_quitapply", "quitstatus", "0", "synresult", "1").getLong("id");
        long waiting = save("htm_quitapply", "quitstatus", "0", "synresult", "2").getLong("id");
        for (long id : new long[]{synced, waiting}) {
            DynamicObject bill = load("htm_quitapply", id);
            // Set on the loaded object before the call, so finding it in the store later proves
            // handleSuccess saved the bill.
            bill.set("perchgstatus", "done");
            PerChgSuccessHelper.handleSuccess(bill);
        }

        assertEquals("1", load("htm_quitapply", synced).getString("quitstatus"));
        assertEquals("0", load("htm_quitapply", waiting).getString("quitstatus"));
        assertEquals("done", load("htm_quitapply", waiting).getString("perchgstatus"));
    }
}
