/*
 * Tests the setters that copy person, job, labour relation, service length, contact and date data
 * onto a quit bill, plus the blacklist and default-info rules. Bills are unsaved rows built by
 * row, while referenced rows such as labour types, admin org versions and assignments are saved so
 * the utility can look them up by id. Dates are parsed at local midnight, so the day-after checks
 * compare whole days.
 */
package kd.hr.htm.business.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import standin.Store;

class QuitApplyChangeValueUtilTest extends StoreTestBase {

    private static Date d(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    /**
     * Builds an unsaved row from name/value pairs; an odd-length array throws on the missing
     * value.
     */
    private static DynamicObject row(String entity, Object... pairs) {
        DynamicObject row = Store.newRow(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static long id(String entity, Object... pairs) {
        return save(entity, pairs).getLong("id");
    }

    /**
     * Saves a labour type of the given class and returns an unsaved relation using it, with entry
     * date at epoch zero.
     */
    private static DynamicObject relation(long typeClass, long status) {
        long type = id("hbss_laborreltype", "laborreltypecls", typeClass);
        return row("hrpi_empentrel", "laborreltype", type, "laborrelstatus", status, "entrydate", new Date(0L));
    }

    @Test
    void fillsABillFromPersonJobLabourServiceContactAndContractData() throws Exception {
        DynamicObject bill = row("htm_quitapply", "billno", "Q1");
        DynamicObject relation = relation(1010L, 33L);

        QuitApplyChangeValueUtil.setEmployeeInfo(bill, row("hrpi_person", "gender", 5L, "nationality", 6L));
        QuitApplyChangeValueUtil.setEmpJobRel(bill, row("hrpi_empjobrel", "joblevel", 9L));
        QuitApplyChangeValueUtil.setEmpEntrelInfo(bill, relation);
        // A start date 730 days ago gives a companylen of 2.00 years (730 / 365).
        QuitApplyChangeValueUtil.setPerSerLen(bill, row("hrpi_perserlen", "startdate",
                new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(730L))));
        QuitApplyChangeValueUtil.setPerContact(bill, row("hrpi_percontact", "phone", "123", "peremail", "a@b"));
        // Given 2024-04-30, the three start or effective dates are set to the next day,
        // 2024-05-01.
        QuitApplyChangeValueUtil.setDate(bill, d("2024-04-30"));
        QuitApplyChangeValueUtil.setBarCode(bill);
        QuitApplyChangeValueUtil.handleBlackList(Boolean.TRUE, bill);

        // Type class 1010 turns status 33 into 1080, barcode takes the bill number, and blacklist
        // TRUE records the current user as operator.
        assertEquals(Arrays.asList(5L, 6L, 9L, relation.getLong("laborreltype"), 1080L, new Date(0L), new BigDecimal("2.00"),
                        "123", "a@b", "Q1", USER),
                Arrays.asList(bill.getLong("gender"), bill.getLong("nationality"), bill.getLong("joblevel"),
                        bill.getLong("ba_e_laborreltype"), bill.getLong("ba_e_laborrelstatus"), bill.getDate("bb_e_entrydate"),
                        bill.get("companylen"), bill.get("bphone"), bill.get("bemail"), bill.get("barcode"),
                        bill.getLong("toblacklistoperator")));
        assertEquals(Arrays.asList(d("2024-05-01"), d("2024-05-01"), d("2024-05-01")),
                Arrays.asList(bill.getDate("b_effectivedate"), bill.getDate("ba_e_startdate"), bill.getDate("bb_a_startdate")));
    }

    @Test
    void labourStatusBlacklistAndDatesFollowTheirRules() throws Exception {
        DynamicObject bill = row("htm_quitapply", "istoblacklist", true, "toblacklistid", 4L, "contractenddate", d("2024-06-30"));
        // Class 1020 also replaces the status, with 1110, while class 1030 keeps the relation's
        // own 33.
        QuitApplyChangeValueUtil.setEmpEntrelInfo(bill, relation(1020L, 33L));
        assertEquals(1110L, bill.getLong("ba_e_laborrelstatus"));
        QuitApplyChangeValueUtil.setEmpEntrelInfo(bill, relation(1030L, 33L));
        assertEquals(33L, bill.getLong("ba_e_laborrelstatus"));

        // A null flag still sets the current user on this bill, whose istoblacklist is true; FALSE
        // clears both operator and blacklist id.
        QuitApplyChangeValueUtil.handleBlackList(null, bill);
        assertEquals(USER, bill.getLong("toblacklistoperator"));
        QuitApplyChangeValueUtil.handleBlackList(Boolean.FALSE, bill);
        assertEquals(Arrays.asList(null, null), Arrays.asList(bill.get("toblacklistoperator"), bill.get("toblacklistid")));

        // With no date given, contractenddate 2024-06-30 is used, giving 2024-07-01.
        QuitApplyChangeValueUtil.setDate(bill, null);
        assertEquals(d("2024-07-01"), bill.getDate("b_effectivedate"));
    }

    @Test
    void defaultInfoTakesTheAdminOrgVersionValidOnTheEffectiveDate() throws Exception {
        // v1 is saved again with boid equal to its own id; v2 shares that boid and starts the day
        // after v1 ends.
        long v1 = id("haos_adminorg", "name", "Sales v1", "bsed", d("2020-01-01"), "bsled", d("2033-06-30"));
        save("haos_adminorg", "id", v1, "boid", v1);
        long v2 = id("haos_adminorg", "boid", v1, "name", "Sales v2", "bsed", d("2033-07-01"));
        long asg = id("hrpi_assignment", "adminorg", v1, "org", 61L, "persongroup", 62L);
        // For this HR-applied bill the effective date is the day after contractenddate,
        // 2033-07-01, which selects v2 over the preset 99, while the bo field keeps the boid v1.
        DynamicObject hr = row("htm_quitapply", "applytype", "0", "bb_em_tid", 8L, "bb_a_tid", asg, "createtime", d("2024-01-02"),
                "quitapplydate", d("2023-12-31"), "contractenddate", d("2033-06-30"), "bb_a_manageadminorg", 99L);
        // This own-applied bill's b_effectivedate 2033-06-30 lies within v1, and its apply date
        // stays as given instead of taking createtime.
        DynamicObject own = row("htm_quitapply", "applytype", "1", "bb_a_tid", asg, "createtime", d("2024-01-02"),
                "quitapplydate", d("2023-12-31"), "b_effectivedate", d("2033-06-30"), "contractenddate", d("2034-01-01"));

        QuitApplyChangeValueUtil.setDefaultInfo(hr);
        QuitApplyChangeValueUtil.setDefaultInfo(own);

        // The applier is the employee, the apply date becomes createtime, and org 61 and group 62
        // come from the assignment.
        assertEquals(Arrays.asList(8L, d("2024-01-02"), v2, v1, 61L, 62L), Arrays.asList(hr.getLong("quitapplier"),
                hr.getDate("quitapplydate"), hr.getLong("bb_a_manageadminorg"), hr.getLong("bb_a_manageadminorgbo"),
                hr.getLong("bb_a_org"), hr.getLong("bb_a_empgroup")));
        assertEquals(Arrays.asList(d("2023-12-31"), v1), Arrays.asList(own.getDate("quitapplydate"), own.getLong("bb_a_manageadminorg")));
    }
}
