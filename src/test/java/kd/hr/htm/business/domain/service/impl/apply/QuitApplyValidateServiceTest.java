/*
 * Checks the quit-apply validation service: batch submit validation per bill, comparison against
 * personnel change bills, and the choice of page for the current user's own application. emp()
 * seeds an employee with an employment relation carrying the hired flag. bill() saves a quit bill
 * from fixed defaults (HR-initiated, pending, action 9, effective 2024-05-01) plus extra field
 * pairs. Each test builds bills in a known order, because results are keyed by bill index or
 * employee id. The d() date parser is also used by QuitApplyServiceTest through a static import.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;

class QuitApplyValidateServiceTest extends StoreTestBase {

    private final IQuitApplyValidateService service = IQuitApplyValidateService.getInstance();

    /**
     * Parses yyyy-MM-dd in the default time zone. A ParseException is rethrown unchecked, so d()
     * can be used inline in array literals and argument lists.
     */
    static Date d(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long id(String entity, Object... pairs) {
        return save(entity, pairs).getLong("id");
    }

    private static long emp(String name, boolean hired) {
        long id = id("hrpi_employee", "name", name, "empnumber", name);
        save("hrpi_empentrel", "employee", id, "ishired", hired);
        return id;
    }

    private static DynamicObject bill(long emp, String billStatus, Object... more) {
        // The bill number joins the employee id and the status, so two bills for one employee in
        // different statuses (for example A and G) get distinct numbers.
        Object[] base = {"billno", "Q" + emp + billStatus, "billstatus", billStatus, "applytype", "0", "quitstatus", "0",
                "bb_em_tid", emp, "affaction", 9L, "b_effectivedate", d("2024-05-01")};
        // Extra pairs go after the defaults. The self bill passes applytype 1 and is expected to
        // fail as employee-initiated, so a later duplicate field wins.
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return load("htm_quitapply", id("htm_quitapply", all));
    }

    @Test
    void batchSubmitValidateRecordsTheFirstFailingRuleOfEachBill() {
        // Each employee drives one rule: Twice has two bills, Other already has an open bill, Late
        // has a later position record, Gone is not hired, Self starts its own application, and Chg
        // has an earlier change bill.
        long good = emp("Good", true), twice = emp("Twice", true), other = emp("Other", true),
                late = emp("Late", true), gone = emp("Gone", false), self = emp("Self", true), chg = emp("Chg", true);
        save("htm_quitapply", "billno", "OPEN1", "billstatus", "D", "bb_em_tid", other);
        // The 2024-06-01 record lies after the bill's effective date of 2024-05-01, which is what
        // the later-affairs error at index 6 depends on. The 2023 record is earlier and alone
        // would not fail.
        save("hrpi_empposorgrel", "employee", late, "startdate", d("2024-06-01"));
        save("hrpi_empposorgrel", "employee", late, "startdate", d("2023-01-01"));
        save("hpfs_perchgbill", "employee", chg, "actionname", "Transfer", "billno", "T1", "effectdate", d("2024-01-01"), "billstatus", "B");
        DynamicObject[] bills = {bill(good, "A"), bill(twice, "A"), bill(twice, "G"), bill(self, "A", "applytype", "1"),
                bill(emp("Saved", true), "C"), bill(other, "A"),
                bill(late, "G", "contractenddate", d("2024-04-30")), bill(gone, "A"), bill(chg, "A")};
        Map<Integer, Tuple<Boolean, String>> errors = new HashMap<>();
        Map<Integer, String> perChg = new HashMap<>();

        // Errors are keyed by bill index. Passing bills get no entry, so the seven entries are
        // indices 1 to 7.
        service.batchSubmitValidate(bills, errors, perChg, null);

        assertNull(errors.get(0));
        assertEquals("无法同时为同一个员工提交多张单据。", errors.get(1).item2);
        // Both bills of the same employee get the same duplicate error, not just the second one.
        assertEquals(errors.get(1).item2, errors.get(2).item2);
        assertEquals("为员工发起该离职申请，仅允许在办理单页面进行业务操作。", errors.get(3).item2);
        assertEquals("只可提交单据状态为“暂存/待重新提交”的单据。", errors.get(4).item2);
        assertEquals("所选人员“Other”已经存在于离职单据（编号：OPEN1）中。", errors.get(5).item2);
        assertEquals("该离职日期以后已发生其他人事事务，请检查数据。", errors.get(6).item2);
        assertEquals("只可为在职人员发起离职申请。", errors.get(7).item2);
        // The not-hired error carries FALSE as its flag.
        assertFalse(errors.get(7).item1);
        assertNull(errors.get(8));
        assertEquals(7, errors.size());
        // Chg's transfer bill is effective 2024-01-01, before the quit date, so it goes to perChg
        // as "action（billno）" instead of becoming an error.
        assertEquals(Collections.singletonMap(8, "Transfer（T1）"), perChg);
    }

    @Test
    void newPerchgValidateSplitsLaterChangesIntoErrorsAndEarlierOnesIntoWarnings() {
        long emp = emp("Ann", true), clean = emp("Bob", true);
        save("hpfs_perchgbill", "employee", emp, "actionname", "Transfer", "billno", "T1", "effectdate", d("2024-07-01"), "billstatus", "D");
        save("hpfs_perchgbill", "employee", emp, "actionname", "Promote", "billno", "P1", "effectdate", d("2024-02-01"), "billstatus", "A");
        DynamicObject[] bills = {bill(emp, "A"), bill(emp, "G"), bill(clean, "A")};

        // Results are keyed by employee id, so the two bills of one employee share one entry. An
        // employee with no change bills maps to an empty map, not to null.
        Map<Long, Map<String, String>> result = service.newPerchgValidate(bills);
        // The transfer, effective 2024-07-01 after the 2024-05-01 quit date, becomes the error.
        // The promotion on 2024-02-01 becomes the warning.
        assertEquals("“Transfer（T1）”", result.get(emp).get("error"));
        assertEquals("“Promote（P1）”", result.get(emp).get("warning"));
        assertTrue(result.get(clean).isEmpty());
    }

    @Test
    void empApplyValidateChoosesThePageForTheCurrentUsersEmployee() {
        // With no person-user link for the current user, the result is "prohibit" with a
        // permission message.
        assertEquals("prohibit", service.empApplyValidate().item1);
        assertEquals("您没有该项业务权限，不允许进行操作。", service.empApplyValidate().item2.get("content"));

        long emp = emp("Ann", false);
        save("hrpi_personuserrel", "user", USER, "employee", emp);
        assertEquals("只可为在职人员发起离职申请。", service.empApplyValidate().item2.get("content"));

        // Saving with an existing id updates that employment row in place and flips the employee
        // to hired.
        save("hrpi_empentrel", "id", rows("hrpi_empentrel").get(0).getLong("id"), "ishired", true);
        long org = id("haos_adminorg", "name", "Sales");
        save("hrpi_assignment", "employee", emp, "isprimary", true, "org", org);
        Tuple<String, Map<String, Object>> fresh = service.empApplyValidate();
        // A hired employee with a primary assignment and no own bill gets "new", with org and
        // employee prefilled.
        assertEquals("new", fresh.item1);
        assertEquals(org, fresh.item2.get("org"));
        assertEquals(emp, fresh.item2.get("bb_em_tid"));

        DynamicObject own = bill(emp, "A", "applytype", "1");
        // An own bill in status A makes the result "view", with a title built from the employee
        // name and the bill id.
        Tuple<String, Map<String, Object>> view = service.empApplyValidate();
        assertEquals("view", view.item1);
        assertEquals("离职申请-Ann", view.item2.get("title"));
        assertEquals(own.getLong("id"), view.item2.get("id"));

        // Once the bill is in approval (D) with isviewflow false, a content message is returned
        // instead of the view page.
        save("htm_quitapply", "id", own.getLong("id"), "billstatus", "D", "isviewflow", false);
        assertEquals("您有离职申请正在审批中，无需重复提交。", service.empApplyValidate().item2.get("content"));
    }
}
