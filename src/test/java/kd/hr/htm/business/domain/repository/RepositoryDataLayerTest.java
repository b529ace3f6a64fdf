/*
 * Tests the module's repositories through the fields and filters they use. CoopHandleRepository is
 * checked on ordering, status filters, reference paths into the activity instance and its handler
 * rows, count and isExist. QuitApplyHelper is checked on an employee's open bills across the apply
 * entities htm_quitapply and htm_quitapplyemp, and on a partial update.
 */
package kd.hr.htm.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.StoreTestBase;
import standin.Store;

/** The module's repositories over the stand-in data layer: paths and filters. */
class RepositoryDataLayerTest extends StoreTestBase {

    /**
     * Extracts ids in argument order so results can be compared as ordered lists.
     */
    private static List<Long> ids(DynamicObject... rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /** A coop task of the apply, saved through its repository, on a new activity instance with the task status and handler. */
    private static DynamicObject coop(long applyId, String taskStatus, long handler, long modified) {
        // The instance carries the task status, isabandon "0", one handler row, and the modified
        // value as a string in bindbizbillid. The coop row uses the same value as its modify time
        // in milliseconds.
        DynamicObject ins = Store.newRow("hrcs_activityins");
        ins.set("taskstatus", taskStatus);
        ins.set("isabandon", "0");
        ins.set("bindbizbillid", String.valueOf(modified));
        ins.getDynamicObjectCollection("handlers").addNew().set("fbasedataid", handler);
        Store.save(ins);
        DynamicObject coop = CoopHandleRepository.getInstance().generateEmptyDynamicObject();
        coop.set("quitapply", applyId);
        coop.set("activityins", ins);
        coop.set("modifytime", new Date(modified));
        CoopHandleRepository.getInstance().save(coop);
        return coop;
    }

    @Test
    void coopTasksAreFoundThroughTheirActivityInstance() {
        long apply = save("htm_quitapply", "billno", "QA-1").getLong("id");
        // Apply QA-1 has four tasks: done (30, t=1000), late (20, t=3000), early (20, t=2000) and
        // toAssign (10, t=500). other (20, t=100) belongs to QA-2.
        DynamicObject done = coop(apply, "30", 5L, 1000L);
        DynamicObject late = coop(apply, "20", 5L, 3000L);
        DynamicObject early = coop(apply, "20", 7L, 2000L);
        DynamicObject toAssign = coop(apply, "10", 7L, 500L);
        DynamicObject other = coop(save("htm_quitapply", "billno", "QA-2").getLong("id"), "20", 7L, 100L);
        CoopHandleRepository repo = CoopHandleRepository.getInstance();

        // processing before completed, each by modification time; other applies and statuses left out
        DynamicObject[] shown = repo.getByStatus(apply, null);
        // Status 20 comes before 30, and within a status the order is by ascending modify time,
        // giving early, late, done. toAssign at status 10 and the other apply's task are left out.
        assertEquals(ids(early, late, done), ids(shown));
        assertEquals(ids(early, late), ids(repo.getByStatus(apply, "20")));
        // handler ids are read through the reference and the multi-value rows, also for users not in the store
        assertEquals(7L, shown[0].getDynamicObjectCollection("activityins.handlers").get(0).getLong("fbasedataid.id"));
        assertEquals("QA-1", shown[0].getString("quitapply.billno"));

        List<Long> all = ids(done, late, early, toAssign, other);
        List<Long> lateIns = Collections.singletonList(late.getLong("activityins"));
        // With false, only rows whose instance is in lateIns and whose status is 20 are returned.
        assertEquals(ids(late), ids(repo.query("id", all, lateIns, "20", false)));
        // With true, every status-20 row among the ids is returned, in the order of all. This
        // includes the other apply's task and early, whose instance is not in lateIns.
        assertEquals(ids(late, early, other), ids(repo.query("id", all, lateIns, "20", true)));
        // late, early and other are the three status-20 tasks across both applies.
        assertEquals(3, repo.count(new QFilter[]{new QFilter("activityins.taskstatus", "=", "20")}));
        assertTrue(repo.isExist(new QFilter[]{new QFilter("quitapply.id", "=", apply),
                new QFilter("activityins.taskstatus", "=", "10")}));
    }

    @Test
    void openBillsOfAnEmployeeAreFoundAcrossTheApplyViews() {
        QuitApplyHelper helper = QuitApplyHelper.getInstance();
        long emp = save("hrpi_employee", "name", "Li Lei").getLong("id");
        // Built by the helper with status D and applytype "1". Its id is passed below as the bill
        // to leave out.
        DynamicObject submitted = helper.generate();
        submitted.set("bb_em_tid", emp);
        submitted.set("billstatus", "D");
        submitted.set("applytype", "1");
        helper.save(submitted);
        // Saved under the employee view as already resigned (quitstatus "1").
        DynamicObject resigned = save("htm_quitapplyemp", "bb_em_tid", emp, "billstatus", "C", "quitstatus", "1", "applytype", "1");
        DynamicObject approved = save("htm_quitapply", "bb_em_tid", emp, "billstatus", "C", "quitstatus", "0", "applytype", "0");
        helper.save(new DynamicObject[]{approved});

        // The submitted bill is excluded by id and the resigned one by quitstatus, which leaves
        // the approved bill.
        assertEquals(approved.getLong("id"), helper.getExistBillNew(emp, submitted.getLong("id")).getLong("id"));
        assertEquals("Li Lei", helper.getExistBillNew(emp, submitted.getLong("id")).getString("bb_em_tid.name"));
        assertEquals(ids(submitted, approved), ids(helper.getExistBillsNew(Collections.singletonList(emp))));
        // All three are returned for applytype "1", even though the approved bill has applytype
        // "0".
        assertEquals(ids(submitted, resigned, approved), ids(helper.queryOfApply("id", ids(submitted, resigned, approved), "1")));
        // The filter on bb_em_tid_id counts the bills of both views.
        assertEquals(3, helper.count(new QFilter[]{new QFilter("bb_em_tid_id", "=", emp)}));

        // once the approved bill has resigned, the submitted one is the employee's only open bill
        DynamicObject bill = helper.generate();
        bill.set("id", approved.getLong("id"));
        bill.set("quitstatus", "1");
        helper.update(bill);
        assertNull(helper.getExistBillNew(emp, submitted.getLong("id")));
        assertEquals("C", helper.queryOne(null, approved.getLong("id")).getString("billstatus"));
    }
}
