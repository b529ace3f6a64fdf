/*
 * Exercises the quit-certificate service through rows saved with the Store helpers of the base
 * class. Each test seeds an employee and two proof types, then builds a certificate with certify,
 * which links a quit application, an activity instance and a workflow task. It then calls
 * dealSubmit or a lookup and reads the resulting rows back. The proof type numbers seeded here are
 * what dealSubmit is expected to choose between, so seed has to run before every test. Separate
 * tests cover the credential-number lookups, the non-compete lock period returned by getIsCom and
 * the print cache.
 */
package kd.hr.htm.business.domain.service.impl.certify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import standin.Store;

class QuitCertifyServiceTest extends StoreTestBase {
    private final IQuitCertifyService service = IQuitCertifyService.getInstance();
    /**
     * Fixed contract end date three days ahead, shared by every certificate built here, so
     * assertions can compare lastdate and internshipenddate against the same object.
     */
    private final Date end = day(3);
    /**
     * Ids set by seed: the employee on every application, and the proof types numbered 1020_S and
     * 1030_S, which the tests expect for labour relation type classes 1010_S and 1020_S
     * respectively.
     */
    private long employee;
    private long quitProof;
    private long internProof;

    @BeforeEach
    void seed() {
        employee = save("hrpi_employee", "name", "Ann").getLong("id");
        quitProof = save("hrom_prooftype", "number", "1020_S").getLong("id");
        internProof = save("hrom_prooftype", "number", "1030_S").getLong("id");
    }

    /**
     * Current date and time shifted by offset days; Calendar.add rolls over months and years, so
     * day(-90) lands about three months back.
     */
    private static Date day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return cal.getTime();
    }

    /** A certificate of a quit application of that labour relation type class, with its activity and workflow task. */
    private DynamicObject certify(String typeClass, Object... applyPairs) {
        // A new type class with the given number per call, so the proof type dealSubmit picks
        // depends only on typeClass.
        long type = save("hbss_laborreltype", "laborreltypecls", save("hbss_laborreltypecls", "number", typeClass).getLong("id")).getLong("id");
        DynamicObject apply = save("htm_quitapply", applyPairs);
        apply.set("bb_em_tid", employee);
        apply.set("contractenddate", end);
        apply.set("ba_e_laborreltype", type);
        // Saved a second time because the three fields are set on the object after save already
        // wrote it from applyPairs alone.
        Store.save(apply);
        // Instance starts at task status 20; the pending-application test expects dealSubmit to
        // move it to 30.
        DynamicObject ins = save("hrcs_activityins", "taskstatus", "20");
        long id = save("htm_certify", "billno", "CERT-1", "activityins", ins.getLong("id"), "bizbillid", apply.getLong("id"),
                "bizbillnumber", "htm_quitapply", "quitapply", apply.getLong("id"), "billstatus", "A").getLong("id");
        // Saving with the instance's existing id binds it back to the certificate, whose id is
        // only known once the previous save returns.
        save("hrcs_activityins", "id", ins.getLong("id"), "bindbizbillid", String.valueOf(id));
        // Task shares the certificate's billno and starts with businesskey 0; the tests expect
        // dealSubmit either to rewrite businesskey to the new proof application id or to remove
        // the task.
        save("wf_task", "billno", "CERT-1", "entitynumber", "hrom_proofapply", "businesskey", "0");
        return load("htm_certify", id);
    }

    @Test
    void dealSubmitCreatesTheProofApplicationAndLinksTaskAndCertificate() {
        DynamicObject certify = certify("1010_S");

        service.dealSubmit(certify);

        List<DynamicObject> proofs = rows("hrom_proofapply");
        assertEquals(1, proofs.size());
        DynamicObject proof = proofs.get(0);
        assertEquals(quitProof, proof.getLong("prooftype"));
        assertEquals(employee, proof.getLong("employee"));
        assertEquals(end, proof.getDate("lastdate"));
        assertEquals(proof.getLong("id"), rows("wf_task").get(0).getLong("businesskey"));
        DynamicObject stored = load("htm_certify", certify.getLong("id"));
        // Bill status moves from A, set in certify, to B once submitted, and proofapplyid points
        // at the new application.
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(proof.getLong("id"), stored.getLong("proofapplyid"));
        // The pending lookup now returns the application dealSubmit just created.
        assertEquals(proof.getLong("id"), service.getProofApplyDy(employee).getLong("id"));
    }

    @Test
    void dealSubmitUpdatesASignedPendingApplicationAndConsentsTheTask() {
        DynamicObject certify = certify("1010_S");
        // Pending application of the quit proof type with processing status 1, data source 2 and
        // enterprise sign status 1; dealSubmit is expected to reuse it rather than add a second
        // row.
        long pending = save("hrom_proofapply", "employee", employee, "prooftype", quitProof, "processingstatus", "1",
                "datasource", "2", "enterprisesignstatus", "1").getLong("id");

        service.dealSubmit(certify);

        assertEquals(1, rows("hrom_proofapply").size());
        assertEquals(certify.getLong("bizbillid"), load("hrom_proofapply", pending).getLong("bizbillid"));
        // Reusing the pending application consents the task: the instance goes from 20 to 30, the
        // wf_task row is gone and a WF_HITASKINST row carries the pending id.
        assertEquals("30", load("hrcs_activityins", certify.getLong("activityins.id")).getString("taskstatus"));
        assertTrue(rows("wf_task").isEmpty());
        assertEquals(pending, rows("WF_HITASKINST").get(0).getLong("businesskey"));
        assertEquals(pending, load("htm_certify", certify.getLong("id")).getLong("proofapplyid"));
    }

    @Test
    void internsGetTheInternshipProofFromTheirEntryDate() {
        // One stage shared by the entry relation and by the position relation passed as bb_po_tid
        // is how the application reaches the entry date.
        long stage = save("hrpi_empstage", "name", "S1").getLong("id");
        Date entry = day(-90);
        save("hrpi_empentrel", "empstage", stage, "entrydate", entry);
        DynamicObject certify = certify("1020_S", "bb_po_tid", save("hrpi_empposorgrel", "empstage", stage).getLong("id"));

        service.dealSubmit(certify);

        DynamicObject proof = rows("hrom_proofapply").get(0);
        assertEquals(internProof, proof.getLong("prooftype"));
        // Internship period runs from the entry date 90 days back to the contract end date.
        assertEquals(entry, proof.getDate("internshipstartdate"));
        assertEquals(end, proof.getDate("internshipenddate"));
    }

    @Test
    void pendingApplicationsAreOnlyThoseOfTheQuitTypesStillOpenFromTheQuit() {
        // Three applications, each differing from the matching case in one respect: proof type
        // 1010_S, processing status 2, or data source 1; none qualifies, so the lookup returns
        // null.
        save("hrom_proofapply", "employee", employee, "prooftype", save("hrom_prooftype", "number", "1010_S").getLong("id"),
                "processingstatus", "0", "datasource", "2");
        save("hrom_proofapply", "employee", employee, "prooftype", quitProof, "processingstatus", "2", "datasource", "2");
        save("hrom_proofapply", "employee", employee, "prooftype", quitProof, "processingstatus", "0", "datasource", "1");
        assertNull(service.getProofApplyDy(employee));
    }

    @Test
    void otherBillsAreNotSubmitted() {
        DynamicObject certify = certify("1010_S");
        // Changed only on the passed object, not stored; dealSubmit is expected to decide from it,
        // create nothing and leave the stored bill at A.
        certify.set("bizbillnumber", "hdm_transferbill");
        service.dealSubmit(certify);
        assertTrue(rows("hrom_proofapply").isEmpty());
        assertEquals("A", load("htm_certify", certify.getLong("id")).getString("billstatus"));
    }

    @Test
    void credentialNumbersOfAnEmployee() {
        long idCard = save("hbss_credentialstype", "name", "ID card").getLong("id");
        // One major credential of type idCard and one non-major credential of a random type.
        save("hrpi_percre", "employee", employee, "credentialstype", idCard, "number", "X123", "ismajor", Boolean.TRUE);
        save("hrpi_percre", "employee", employee, "credentialstype", Store.newId(), "number", "P9", "ismajor", Boolean.FALSE);

        assertEquals(2, service.getCertifyAllNumber(employee).size());
        assertEquals("X123", service.getCertifyNumber(employee, idCard));
        // getCertifyAllNumber returns both numbers, and getCertifyNumber matches by credential
        // type, giving an empty string rather than null when no credential has that type.
        assertEquals("", service.getCertifyNumber(employee, Store.newId()));
    }

    @Test
    void getIsComGivesTheLockPeriodOfTheFinishedNonCompeteActivity() {
        DynamicObject certify = certify("1010_S");
        long apply = certify.getLong("quitapply.id");
        long nonCompete = save("hrcs_activityins", "bindbizkey", "htm_noncompete").getLong("id");
        // A non-compete handover with coopstatus 20 is ignored, so the map stays empty.
        save("htm_coophandle", "quitapply", apply, "isnoncompete", Boolean.TRUE, "coopstatus", "20",
                "activityins", nonCompete, "startdate", day(1), "enddate", day(50));
        assertTrue(service.getIsCom(certify).isEmpty());

        Date start = day(2);
        // Only a record at coopstatus 30 counts, and its start and end dates come back under
        // starttime and endtime.
        save("htm_coophandle", "quitapply", apply, "isnoncompete", Boolean.TRUE, "coopstatus", "30",
                "activityins", nonCompete, "startdate", start, "enddate", end);
        Map<String, Date> lock = service.getIsCom(certify);
        assertEquals(start, lock.get("starttime"));
        assertEquals(end, lock.get("endtime"));
    }

    @Test
    void printCacheKeepsTheFlagForItsLifetimeAndTheInfoUntilRemoved() {
        IQuitCertifyCacheService cache = IQuitCertifyCacheService.getInstance();
        long apply = Store.newId();
        // Plain print flag: set reads true, and after removal it reads false.
        cache.setCacheByPrint(apply);
        assertTrue(cache.getIsPrintedCache(apply));
        cache.removePrintedCache(apply);
        assertFalse(cache.getIsPrintedCache(apply));
        // Timed flag: one hour keeps it set, while a zero duration leaves it unset; an id never
        // cached reads false.
        cache.setCachePrintWithTime(apply, 1, TimeUnit.HOURS);
        assertTrue(cache.getIsPrintedCache(apply));
        cache.setCachePrintWithTime(apply, 0, TimeUnit.SECONDS);
        assertFalse(cache.getIsPrintedCache(apply));
        assertFalse(cache.getIsPrintedCache(Store.newId()));

        // Print info is a separate entry, returned as stored and null after removePrintInfo.
        cache.setPrintInfo(apply, "{\"template\":\"T1\"}");
        assertEquals("{\"template\":\"T1\"}", cache.getPrintInfo(apply));
        cache.removePrintInfo(apply);
        assertNull(cache.getPrintInfo(apply));
    }
}
