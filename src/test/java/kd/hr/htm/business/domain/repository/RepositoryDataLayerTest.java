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
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import standin.Store;

/** The module's repositories over the stand-in data layer: paths, filters, copies and rollback. */
class RepositoryDataLayerTest extends StoreTestBase {

    private static List<Long> ids(DynamicObject... rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /** A coop task of the apply, saved through its repository, on a new activity instance with the task status and handler. */
    private static DynamicObject coop(long applyId, String taskStatus, long handler, long modified) {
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
        DynamicObject done = coop(apply, "30", 5L, 1000L);
        DynamicObject late = coop(apply, "20", 5L, 3000L);
        DynamicObject early = coop(apply, "20", 7L, 2000L);
        DynamicObject toAssign = coop(apply, "10", 7L, 500L);
        DynamicObject other = coop(save("htm_quitapply", "billno", "QA-2").getLong("id"), "20", 7L, 100L);
        CoopHandleRepository repo = CoopHandleRepository.getInstance();

        // processing before completed, each by modification time; other applies and statuses left out
        DynamicObject[] shown = repo.getByStatus(apply, null);
        assertEquals(ids(early, late, done), ids(shown));
        assertEquals(ids(early, late), ids(repo.getByStatus(apply, "20")));
        // handler ids are read through the reference and the multi-value rows, also for users not in the store
        assertEquals(7L, shown[0].getDynamicObjectCollection("activityins.handlers").get(0).getLong("fbasedataid.id"));
        assertEquals("QA-1", shown[0].getString("quitapply.billno"));

        List<Long> all = ids(done, late, early, toAssign, other);
        List<Long> lateIns = Collections.singletonList(late.getLong("activityins"));
        assertEquals(ids(late), ids(repo.query("id", all, lateIns, "20", false)));
        assertEquals(ids(late, early, other), ids(repo.query("id", all, lateIns, "20", true)));
        assertEquals(3, repo.count(new QFilter[]{new QFilter("activityins.taskstatus", "=", "20")}));
        assertTrue(repo.isExist(new QFilter[]{new QFilter("quitapply.id", "=", apply),
                new QFilter("activityins.taskstatus", "=", "10")}));
    }

    @Test
    void tasksOfTheUserMatchAnyHandlerRow() {
        // user 1 handles the first and third instance, among other handlers
        DynamicObject first = coop(0L, "20", 5L, 11L);
        DynamicObject ins = Store.load("hrcs_activityins", first.getLong("activityins"));
        ins.getDynamicObjectCollection("handlers").addNew().set("fbasedataid", USER);
        Store.save(ins);
        coop(0L, "20", 5L, 12L);
        DynamicObject third = coop(0L, "20", USER, 13L);

        ICoopHandleService service = ICoopHandleService.getInstance();
        assertEquals(Arrays.asList(first.getLong("activityins"), third.getLong("activityins")),
                service.getActivityInsOfUser(null));
        // bill ids are compared as text with bindbizbillid
        assertEquals(Collections.singletonList(third.getLong("activityins")), service.getActivityInsOfUser(Arrays.asList(13L, 12L)));
    }

    @Test
    void openBillsOfAnEmployeeAreFoundAcrossTheApplyViews() {
        QuitApplyHelper helper = QuitApplyHelper.getInstance();
        long emp = save("hrpi_employee", "name", "Li Lei").getLong("id");
        DynamicObject submitted = helper.generate();
        submitted.set("bb_em_tid", emp);
        submitted.set("billstatus", "D");
        submitted.set("applytype", "1");
        helper.save(submitted);
        DynamicObject resigned = save("htm_quitapplyemp", "bb_em_tid", emp, "billstatus", "C", "quitstatus", "1", "applytype", "1");
        DynamicObject approved = save("htm_quitapply", "bb_em_tid", emp, "billstatus", "C", "quitstatus", "0", "applytype", "0");
        helper.save(new DynamicObject[]{approved});

        assertEquals(approved.getLong("id"), helper.getExistBillNew(emp, submitted.getLong("id")).getLong("id"));
        assertEquals("Li Lei", helper.getExistBillNew(emp, submitted.getLong("id")).getString("bb_em_tid.name"));
        assertEquals(ids(submitted, approved), ids(helper.getExistBillsNew(Collections.singletonList(emp))));
        assertEquals(ids(submitted, resigned, approved), ids(helper.queryOfApply("id", ids(submitted, resigned, approved), "1")));
        assertEquals(3, helper.count(new QFilter[]{new QFilter("bb_em_tid_id", "=", emp)}));

        // once the approved bill has resigned, the submitted one is the employee's only open bill
        DynamicObject bill = helper.generate();
        bill.set("id", approved.getLong("id"));
        bill.set("quitstatus", "1");
        helper.update(bill);
        assertNull(helper.getExistBillNew(emp, submitted.getLong("id")));
        assertEquals("C", helper.queryOne(null, approved.getLong("id")).getString("billstatus"));
    }

    @Test
    void loadedRowsAreCopiesUntilSaved() {
        DynamicObject bill = Store.newRow("htm_quitapply");
        bill.set("billstatus", "C");
        bill.getDynamicObjectCollection("entry_b_emppos").addNew().set("b_po_position", 8L);
        QuitApplyHelper.getInstance().save(bill);
        long billId = bill.getLong("id");
        DynamicObject task = coop(billId, "20", 5L, 1L);

        DynamicObject loaded = QuitApplyHelper.getInstance().queryOne(null, billId);
        loaded.set("billstatus", "E");
        loaded.getDynamicObjectCollection("entry_b_emppos").get(0).set("b_po_position", 9L);
        DynamicObject coop = CoopHandleRepository.getInstance().queryOne("", task.getLong("id"));
        coop.getDynamicObject("quitapply").set("billstatus", "F");
        coop.set("quitapply.billstatus", "G");
        coop.getDynamicObjectCollection("activityins.handlers").clear();
        bill.set("billstatus", "A");

        DynamicObject stored = QuitApplyHelper.getInstance().queryOne(null, billId);
        assertEquals("C", stored.getString("billstatus"));
        assertEquals(8L, stored.getLong("entry_b_emppos.b_po_position"));
        assertEquals(1, CoopHandleRepository.getInstance().queryOne("", task.getLong("id"))
                .getDynamicObjectCollection("activityins.handlers").size());

        QuitApplyHelper.getInstance().update(loaded);
        assertEquals(9L, QuitApplyHelper.getInstance().queryOne(null, billId).getLong("entry_b_emppos.b_po_position"));
    }

    @Test
    void rollbackUndoesTheRepositoryWritesOfTheTransaction() {
        long billId = save("htm_quitapply", "billno", "QA-9", "activitystatus", "20").getLong("id");
        DynamicObject kept = coop(billId, "20", 5L, 1L);

        TXHandle h = TX.required();
        DynamicObject added = coop(billId, "20", 5L, 2L);
        DynamicObject bill = QuitApplyHelper.getInstance().queryOne("id,activitystatus", billId);
        bill.set("activitystatus", "30");
        QuitApplyHelper.getInstance().update(bill);
        DynamicObject task = CoopHandleRepository.getInstance().queryOne("", kept.getLong("id"));
        task.set("coopstatus", "40");
        CoopHandleRepository.getInstance().updateOne(task);
        h.markRollback();
        h.close();

        assertNull(CoopHandleRepository.getInstance().queryOne("", added.getLong("id")));
        assertNull(Store.load("hrcs_activityins", added.getLong("activityins")));
        assertEquals(ids(kept), ids(CoopHandleRepository.getInstance().query("id", new QFilter[]{new QFilter("quitapply", "=", billId)})));
        assertNull(CoopHandleRepository.getInstance().queryOne("", kept.getLong("id")).getString("coopstatus"));
        assertEquals("20", QuitApplyHelper.getInstance().queryOne(null, billId).getString("activitystatus"));
    }
}
