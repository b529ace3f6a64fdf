/*
 * Exercises the quit-bill effect service on rows seeded through StoreTestBase. Each test saves
 * rows, calls one service method, then checks the returned result map, the stored bills, or the
 * "effect" entries of the operation log. The seed creates the org, admin org and change action
 * that every bill built by bill() points at, so bills start complete and a test breaks one field
 * to reach a failure path. Dates are relative to today, so due, today and future bills keep their
 * meaning on whatever day the suite runs.
 */
package kd.hr.htm.business.domain.service.impl.resignation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.common.enums.ResultStatusEnum;
import standin.Store;

class EffectQuitServiceTest extends StoreTestBase {
    /**
     * JUnit creates a new test instance for each test method by default, so these fields are
     * reseeded by seed() before every test.
     */
    private final IEffectQuitService service = IEffectQuitService.getInstance();
    private long org;
    private long manageOrg;
    private long action;

    @BeforeEach
    void seed() {
        org = save("bos_org", "number", "O1").getLong("id");
        manageOrg = save("haos_adminorg", "boid", Store.newId()).getLong("id");
        action = save("hpfs_chgaction", "number", "1040").getLong("id");
    }

    /**
     * Returns the current time moved by offset whole days, keeping the clock time; day(-1) is
     * yesterday at this moment and day(5) is five days ahead.
     */
    private static Date day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return cal.getTime();
    }

    /** A stored bill with every field the effect validation requires, ending offset days from today. */
    private DynamicObject bill(String billno, int offset) {
        // The returned object is the loaded row, so its id is the stored one; tests then set
        // fields on this object to steer one bill into a failure case.
        return load("htm_quitapply", save("htm_quitapply", "billno", billno, "org", org, "affaction", action,
                "contractenddate", day(offset), "bb_a_org", "O1", "bb_a_manageadminorg", manageOrg, "billstatus", "C",
                "quitstatus", "0", "isconfirmed", "1").getLong("id"));
    }

    /**
     * Log rows whose opkey is effect, one per effect run; tests read get(0) as the first run.
     */
    private static List<DynamicObject> effectRuns() {
        return rows("standin_oplog", new QFilter("opkey", "=", "effect"));
    }

    /**
     * Maps those rows to the pk each run acted on, giving the ids of the bills actually effected.
     */
    private static List<Long> effected() {
        return effectRuns().stream().map(row -> row.getLong("pk")).collect(Collectors.toList());
    }

    @Test
    void manualEffectQuitEffectsDueBillsAndReportsEachFailure() {
        // Four bills, each reaching a different branch: ended yesterday, ending today, missing
        // affaction, and one whose id matches no stored row.
        DynamicObject due = bill("Q1", -1);
        DynamicObject today = bill("Q2", 0);
        DynamicObject noAction = bill("Q3", -1);
        noAction.set("affaction", null);
        DynamicObject unsaved = bill("Q4", -1);
        // A fresh id leaves a bill that was never saved, which drives the operation-failure path
        // rather than validation.
        unsaved.set("id", Store.newId());

        Map<Long, Tuple<ResultStatusEnum, String>> result = service.manualEffectQuit(
                new DynamicObject[]{due, today, noAction, unsaved});

        // Only the bill that ended yesterday is effected; the bill ending today is neither
        // effected nor reported, since the result holds just the two failures.
        assertEquals(Arrays.asList(due.getLong("id")), effected());
        // The manual path passes skipSetStatus true in the options JSON of the effect run.
        assertTrue(effectRuns().get(0).getString("options").contains("\"skipSetStatus\":\"true\""));
        assertEquals(2, result.size());
        assertEquals(ResultStatusEnum.ERROR, result.get(noAction.getLong("id")).item1);
        assertTrue(result.get(noAction.getLong("id")).item2.contains("affaction"));
        // The expected message has the literal word null where the bill number would go.
        assertEquals("单据编号null操作失败。", result.get(unsaved.getLong("id")).item2);
    }

    @Test
    void futureEffectOrgsEffectEarlyAndFinishWorkflowKeepsStatusSetting() {
        // Marks the org as effecting in the future, so a bill ending five days ahead is still
        // effected.
        save("hpfs_futureeffectcfg", "org", org, "isfutureeffect", Boolean.TRUE);
        // With the finish-workflow parameter true, the options hold only ishasright and no
        // skipSetStatus, unlike the first test.
        save("hpfs_devparamconfig", "businesskey", "htm_isfinishworkflow", "businessvalue", "true");
        DynamicObject future = bill("Q1", 5);

        // An empty result map means no bill failed.
        assertTrue(service.manualEffectQuit(new DynamicObject[]{future}).isEmpty());

        assertEquals(Arrays.asList(future.getLong("id")), effected());
        assertEquals("{\"ishasright\":\"true\"}", effectRuns().get(0).getString("options"));
    }

    @Test
    void effectQuitRunsTheEffectOperationValidatesFirstAndThrowsOnFailure() {
        DynamicObject due = bill("Q1", -1);
        assertEquals(ResultStatusEnum.SUCCESS, service.effectQuit(due).item1);
        assertEquals(Arrays.asList(due.getLong("id")), effected());

        // Without contractenddate the bill fails validation: ERROR names the field and the log
        // still holds one run, so validation happens before the operation.
        DynamicObject undated = bill("Q2", -1);
        undated.set("contractenddate", null);
        Tuple<ResultStatusEnum, String> invalid = service.effectQuit(undated);
        assertEquals(ResultStatusEnum.ERROR, invalid.item1);
        assertTrue(invalid.item2.contains("contractenddate"));
        assertEquals(1, effected().size());

        // The unsaved bill passes validation but its operation fails; unlike manualEffectQuit,
        // which reports failures in its map, this path throws KDBizException.
        DynamicObject unsaved = bill("Q3", -1);
        unsaved.set("id", Store.newId());
        assertThrows(KDBizException.class, () -> service.effectQuit(unsaved));
    }

    @Test
    void autoEffectQuitEffectsOnlyBillsTheRuleEngineAnswersTrueFor() {
        // Two rules for the scene: a last service day before today answers iseffect true, and bill
        // number Q3 answers false.
        save("brm_rule", "scenenumber", "SCENE202110090001", "condparam", "lastserviceday", "condop", "<",
                "condvalue", "today", "resultkey", "iseffect", "resultvalue", "true");
        save("brm_rule", "scenenumber", "SCENE202110090001", "condparam", "quitapplybasebill.billno", "condop", "=",
                "condvalue", "Q3", "resultkey", "iseffect", "resultvalue", "false");
        // past is due and valid; pastInvalid matches the true rule but lacks bb_a_org;
        // answeredFalse matches only the false rule; unmatched ends in three days and matches
        // neither.
        DynamicObject past = bill("Q1", -1);
        DynamicObject pastInvalid = bill("Q2", -1);
        pastInvalid.set("bb_a_org", null);
        DynamicObject answeredFalse = bill("Q3", 3);
        DynamicObject unmatched = bill("Q4", 3);

        service.autoEffectQuit(new DynamicObject[]{past, pastInvalid, answeredFalse, unmatched});

        // Only past is effected, so a bill without a true answer is skipped and a rule-approved
        // bill must still pass validation.
        assertEquals(Arrays.asList(past.getLong("id")), effected());
    }

    @Test
    void finishWorkFlowConfirmsTheBillAndAbandonsItsRunningProcess() {
        // inFlow has status D, is unconfirmed and has a running process instance keyed by its id
        // as text; noFlow has status B and no instance.
        DynamicObject inFlow = bill("Q1", 3);
        inFlow.set("billstatus", "D");
        inFlow.set("isconfirmed", "0");
        long instance = save("wf_processinstance", "businesskey", String.valueOf(inFlow.getLong("id")),
                "entitynumber", "htm_quitapply", "status", "running").getLong("id");
        DynamicObject noFlow = bill("Q2", 3);
        noFlow.set("billstatus", "B");

        service.finishWorkFlow(inFlow);
        service.finishWorkFlow(noFlow);

        // The running instance is abandoned, and both bills end stored with status C and
        // isconfirmed 1, whether or not a process existed.
        assertEquals("abandoned", load("wf_processinstance", instance).getString("status"));
        for (DynamicObject bill : new DynamicObject[]{inFlow, noFlow}) {
            DynamicObject stored = load("htm_quitapply", bill.getLong("id"));
            assertEquals("C", stored.getString("billstatus"));
            assertEquals("1", stored.getString("isconfirmed"));
        }
    }

    @Test
    void changeBoidToVidPointsAtTheVersionsValidOnTheLastDay() {
        long orgBoid = Store.newId();
        long jobBoid = Store.newId();
        // The org has two versions, oldOrg ending 30 days ago and newOrg starting 29 days ago with
        // no end; the job has only oldJob, ending 30 days ago.
        long oldOrg = save("haos_adminorg", "boid", orgBoid, "bsed", day(-400), "bsled", day(-30)).getLong("id");
        long newOrg = save("haos_adminorg", "boid", orgBoid, "bsed", day(-29)).getLong("id");
        long oldJob = save("hbjm_job", "boid", jobBoid, "bsed", day(-400), "bsled", day(-30)).getLong("id");
        // The bill ended yesterday, a day inside newOrg's range but after oldJob's end.
        DynamicObject bill = bill("Q1", -1);
        bill.set("cmphis", oldOrg);
        bill.set("jobhis", oldJob);

        service.changeBoidToVid(bill);

        // The org reference moves to the version valid on that day, the job keeps oldJob since no
        // later version exists, and the stored cmphis stays null, so only the passed object
        // changes.
        assertEquals(newOrg, bill.getLong("cmphis.id"));
        assertEquals(oldJob, bill.getLong("jobhis.id"));
        assertNull(load("htm_quitapply", bill.getLong("id")).get("cmphis"));
    }
}
