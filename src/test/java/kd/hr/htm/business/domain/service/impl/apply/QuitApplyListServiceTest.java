/*
 * Checks the export sheets that the quit-apply list service builds for the commit and withdraw
 * confirm dialogs, and the operation-result summary. Each test seeds two quit bills for one
 * employee and one organisation through the shared save/load helpers, calls the service, and
 * compares head field keys and row cells in a fixed order. The keys and cells helpers flatten head
 * objects and row maps into lists, so a single assertEquals covers a whole head or row. Rows are
 * matched to bills by position, so the bill order from bills() matters.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.apply.IQuitApplyListService;

class QuitApplyListServiceTest extends StoreTestBase {

    /**
     * A new test instance is created for each test method under JUnit's default lifecycle, so each
     * test fetches the service through getInstance.
     */
    private final IQuitApplyListService service = IQuitApplyListService.getInstance();

    /**
     * Saves a row from alternating field/value arguments and keeps only the generated id, so the
     * result can be passed as a reference value into a later save.
     */
    private static long id(String entity, Object... pairs) {
        return save(entity, pairs).getLong("id");
    }

    /**
     * Index 0 is a saved, pending, employee-initiated bill and index 1 is a terminated,
     * HR-initiated one. Both point at the same employee and org, so every row carries the same
     * name, number and org cells.
     */
    private static DynamicObject[] bills() {
        long emp = id("hrpi_employee", "name", "Ann", "empnumber", "E1");
        long org = id("haos_adminorg", "name", "HR Org");
        return new DynamicObject[]{
            load("htm_quitapply", id("htm_quitapply", "bb_em_tid", emp, "org", org, "quitstatus", "0", "billstatus", "A", "applytype", "1")),
            load("htm_quitapply", id("htm_quitapply", "bb_em_tid", emp, "org", org, "quitstatus", "2", "billstatus", "F", "applytype", "0"))};
    }

    private static List<String> keys(List<HRExportHeadObject> head) {
        return head.stream().map(HRExportHeadObject::getFieldKey).collect(Collectors.toList());
    }

    /**
     * Map.get yields null for an absent key, so a null expected cell matches both a missing column
     * and a null value.
     */
    private static List<Object> cells(Map<String, Object> row, String... keys) {
        return Arrays.stream(keys).map(row::get).collect(Collectors.toList());
    }

    @Test
    void commitConfirmSheetShowsEachBillWithItsCheckResult() {
        DynamicObject[] bills = bills();
        // Checks are keyed by bill index and only bill 1 has an entry. The first row still expects
        // the passing flag and a null reason, so a bill with no entry is reported as legal.
        Map<Integer, Tuple<Boolean, String>> checks = new HashMap<>();
        checks.put(1, Tuple.create(Boolean.FALSE, "bad"));

        assertEquals(Arrays.asList("name", "personnumber", "org", "quitstatus", "billstatus", "islegal", "reason"),
                keys(service.initCommitConfirmExcelHead()));
        List<Map<String, Object>> rows = service.initCommitConfirmExportData(bills, checks);
        // Status codes come out as display labels: quitstatus 0 and billstatus A on bill 0 each
        // become their own label, not the raw code.
        assertEquals(Arrays.asList("Ann", "E1", "HR Org", "待离职", "暂存", "是", null), cells(rows.get(0),
                "name", "personnumber", "org", "quitstatus", "billstatus", "islegal", "reason"));
        // Bill 1 has quitstatus 2 and billstatus F, and both show the same label. Its FALSE check
        // turns into the failing flag, with the check text as the reason.
        assertEquals(Arrays.asList("已终止", "已终止", "否", "bad"), cells(rows.get(1), "quitstatus", "billstatus", "islegal", "reason"));

        // A TRUE check may still carry text. The expected reason "note" shows that the text is
        // copied even for a passing bill.
        checks.put(0, Tuple.create(Boolean.TRUE, "note"));
        // The three-argument overload adds an "other" column from a map keyed by bill index. Bill
        // 1 has no entry, so it gets the default label instead of null.
        rows = service.initCommitConfirmExportData(bills, checks, Collections.singletonMap(0, "transfer pending"));
        assertEquals(Arrays.asList("是", "note", "transfer pending"), cells(rows.get(0), "islegal", "reason", "other"));
        assertEquals("无", rows.get(1).get("other"));
    }

    @Test
    void withdrawConfirmSheetShowsApplyTypeAndWhetherEachBillMayBeWithdrawn() {
        DynamicObject[] bills = bills();

        Map<Integer, Tuple<Boolean, String>> log = new HashMap<>();
        log.put(1, Tuple.create(Boolean.FALSE, "closed"));

        // The head method name has a lowercase "u", unlike the data method on the next line.
        assertEquals(Arrays.asList("name", "applytype", "quitstatus", "islegal", "reason"), keys(service.inituncommitConfirmExcelHead()));
        List<Map<String, Object>> rows = service.initUncommitConfirmExportData(bills, log);
        // Apply type 1 and apply type 0 map to different initiator labels. Bill 0 is
        // employee-initiated and bill 1 is HR-initiated.
        assertEquals(Arrays.asList("Ann", "员工发起", "待离职", "是"), cells(rows.get(0), "name", "applytype", "quitstatus", "islegal"));
        // On this sheet a passing bill has no reason key at all, which containsKey checks more
        // strictly than a null cell would.
        assertFalse(rows.get(0).containsKey("reason"));
        assertEquals(Arrays.asList("HR发起", "已终止", "否", "closed"), cells(rows.get(1), "applytype", "quitstatus", "islegal", "reason"));

    }

    @Test
    void operateResultMapCountsBothSidesAndMarksFailedBills() {
        DynamicObject[] bills = bills();
        List<Object> ok = new ArrayList<>(Collections.singletonList(bills[0].getLong("id")));
        // 424242 matches no saved bill, so the failed list holds one real bill and one unknown id.
        List<Object> failed = new ArrayList<>(Arrays.asList(bills[1].getLong("id"), 424242L));

        Map<String, Object> result = service.buildOperateResultMap(ok, failed);

        // The counts are list sizes, not matched rows: one success id and two failed ids give 1
        // and 2, although only one failed bill exists.
        assertEquals(Arrays.asList(1, 2, "操作结果"), Arrays.asList(result.get("successperson"), result.get("failperson"), result.get("filename")));
        @SuppressWarnings("unchecked")
        List<HRExportHeadObject> head = (List<HRExportHeadObject>) result.get("headDataList");
        assertEquals(Arrays.asList("name", "personnumber", "issuccess", "reason"), keys(head));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("exportDataList");
        // Only the two real bills produce rows, the success one first, so the unknown failed id
        // counts toward failperson but adds no row.
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("Ann", "E1", "是", null), cells(rows.get(0), "name", "personnumber", "issuccess", "reason"));
        // Failed rows carry a fixed reason text rather than anything taken from the bill.
        assertEquals(Arrays.asList("否", "该人员还有未检测通过的信息。"), cells(rows.get(1), "issuccess", "reason"));
    }
}
