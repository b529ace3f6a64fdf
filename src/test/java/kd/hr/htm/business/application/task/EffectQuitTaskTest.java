/*
 * Runs EffectQuitTask against seeded quit bills, then reads which bill ids received the "effect"
 * operation. Each test saves bills through bill(), which sets confirmation, billstatus and
 * contract end date. Some tests add a rule of the effect scene or an org setting allowing early
 * effect. effected() then runs the task and collects the logged primary keys. The tests separate
 * bills taken up by confirmation and date, by rule approval, or by early-effect configuration from
 * bills the task must skip.
 */
package kd.hr.htm.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;

/** The scheduled quit effect: which pending bills get the effect operation. */
class EffectQuitTaskTest extends StoreTestBase {
    /**
     * Both dates are fixed. The test expects PAST to be before the run date and FUTURE to be after
     * it.
     */
    private static final String PAST = "2024-06-30";
    private static final String FUTURE = "2099-12-31";
    /**
     * Reset before each test, so every bill and the early-effect setting share one org.
     */
    private long org;

    @BeforeEach
    void seed() {
        org = save("bos_org", "name", "Head Office").getLong("id");
    }

    /** A pending bill with the required inputs filled (all but bb_a_manageadminorg when not complete). */
    private long bill(String isconfirmed, String billstatus, String contractenddate, boolean complete) {
        // When complete is false, the key bb_a_org is passed a second time with the same org.
        // bb_a_manageadminorg then stays unset and the bill lacks one required input. Every bill
        // starts with quitstatus "0" and affaction 901.
        return save("htm_quitapplybasebill", "billstatus", billstatus, "quitstatus", "0", "isconfirmed", isconfirmed, "org", org,
                "affaction", 901L, "bb_a_org", org, complete ? "bb_a_manageadminorg" : "bb_a_org", complete ? 601L : org,
                "contractenddate", contractenddate).getLong("id");
    }

    /** A rule of the effect scene answering iseffect; on the last service day against today, or always when condop is null. */
    private void rule(String condop, String iseffect) {
        // With a null condop the condition parameter is empty, so the rule answers iseffect
        // unconditionally. Otherwise it compares lastserviceday with today using condop.
        save("brm_rule", "scenenumber", "SCENE202110090001", "condparam", condop == null ? "" : "lastserviceday", "condop", condop,
                "condvalue", "today", "resultkey", "iseffect", "resultvalue", iseffect);
    }

    /**
     * Runs the task once, then reads every entry in the operation log. Each entry must be the
     * effect operation with ishasright "true". The sorted TreeSet makes the comparison with the
     * expected ids independent of log order.
     */
    private Set<Long> effected() {
        new EffectQuitTask().execute(RequestContext.get(), new HashMap<>());
        Set<Long> pks = new TreeSet<>();
        for (DynamicObject row : rows("standin_oplog")) {
            assertEquals("effect", row.getString("opkey"));
            assertEquals("{\"ishasright\":\"true\"}", row.getString("options"));
            pks.add(row.getLong("pk"));
        }
        return pks;
    }

    @Test
    void dueConfirmedAndRuleApprovedBillsTakeEffect() {
        // Confirmed, status C, past date and complete: effected.
        long due = bill("1", "C", PAST, true);
        // Same bill but with a future date: skipped.
        bill("1", "C", FUTURE, true);
        // Status B with bb_a_manageadminorg missing: skipped.
        bill("1", "B", PAST, false);
        // Not confirmed, status D, past date: effected only because the "<" rule answers true.
        long approved = bill("0", "D", PAST, true);
        rule("<", "true");
        assertEquals(new TreeSet<>(Arrays.asList(due, approved)), effected());
    }

    @Test
    void orgAllowingEarlyEffectLetsBillsTakeEffectBeforeTheirDate() {
        // Confirmed, status B and a future date. Only the org's isfutureeffect flag makes this
        // bill take effect.
        long early = bill("1", "B", FUTURE, true);
        save("hpfs_futureeffectcfg", "org", org, "isfutureeffect", true);
        assertEquals(Collections.singleton(early), effected());
    }

    @Test
    void ruleAnsweringNoKeepsTheBillPending() {
        // Same shape as the rule-approved bill above, but the rule answers "false".
        bill("0", "D", PAST, true);
        rule(null, "false");
        assertEquals(Collections.emptySet(), effected());
    }

    @Test
    void billsOutsideTheTaskAreLeftAlone() {
        rule(null, "true");
        // A rule answering true is present, yet each bill below fails a different condition. This
        // one has an unconfirmed status D bill with a future date.
        bill("0", "D", FUTURE, true);
        // Status A.
        bill("1", "A", PAST, true);
        // isconfirmed "2".
        bill("2", "C", PAST, true);
        long resigned = bill("1", "C", PAST, true);
        // Saving with an existing id updates that bill's quitstatus to "1", so an otherwise due
        // bill counts as already resigned.
        save("htm_quitapplybasebill", "id", resigned, "quitstatus", "1");
        assertEquals(Collections.emptySet(), effected());
    }
}
