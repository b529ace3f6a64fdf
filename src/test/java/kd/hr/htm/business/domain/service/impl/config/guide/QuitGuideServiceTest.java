/*
 * Checks that sendGuideMsg picks a quit guide for each application through rule rows of scene
 * SCENE202201140001 and sends one message per fitting application to the user linked to its
 * employee. Sending happens on pools, so each test calls awaitPools before reading the message
 * rows.
 */
package kd.hr.htm.business.domain.service.impl.config.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.config.guide.IQuitGuideService;

class QuitGuideServiceTest extends StoreTestBase {
    private long guide;

    @BeforeEach
    void seed() {
        guide = save("htm_quitguide", "name", "Guide").getLong("id");
    }

    /**
     * Each call creates a fresh employee linked to user 2 and a new org, and names the bill Q
     * followed by the flag, so a message can be traced back to its application.
     */
    private DynamicObject apply(boolean viewFlow) {
        long emp = save("hrpi_employee", "name", "Ann").getLong("id");
        save("hrpi_personuserrel", "employee", emp, "user", 2L);
        long org = save("bos_org", "number", "O1").getLong("id");
        return load("htm_quitapply", save("htm_quitapply", "billno", "Q" + viewFlow, "org", org, "bb_em_tid", emp, "isviewflow", viewFlow).getLong("id"));
    }

    /**
     * Rule comparing condparam with value 1, whose result is the seeded guide; isDefault 1 makes
     * it the scene's fallback.
     */
    private void rule(String param, String isDefault) {
        save("brm_rule", "scenenumber", "SCENE202201140001", "condparam", param, "condvalue", "1", "resultkey", "guide",
                "resultentity", "htm_quitguide", "resultvalue", String.valueOf(guide), "isdefault", isDefault);
    }

    @Test
    void theGuideARuleFitsGoesToTheEmployeeOfEachFittingApplication() throws InterruptedException {
        rule("isviewflow", "0");
        DynamicObject fits = apply(true);
        // Only the application built with true matches isviewflow = 1, so exactly one message is
        // expected.
        IQuitGuideService.getInstance().sendGuideMsg(new DynamicObject[]{fits, apply(false)});
        awaitPools();
        List<DynamicObject> sent = rows("standin_message");
        assertEquals(1, sent.size());
        DynamicObject m = sent.get(0);
        // Guide id, receiver user 2, bill number, bill id and a mobile URL built from the guide
        // id, compared as one list.
        assertEquals(Arrays.asList(guide, "2", "Qtrue", fits.getLong("id"), "http://localhost:8080/ierp/?formId=htm_quitguide_context&pkId=" + guide
                + "&mobFormId=htm_quitguide_context_mob"), Arrays.asList(m.getLong("bizdataid"), m.getString("receivers"), m.getString("nestbillno"),
                m.getLong("nestbillid"), m.getString("moburl")));
    }

    @Test
    void theScenesDefaultGuideServesWhenNoRuleFits() throws InterruptedException {
        rule("isviewflow", "0");
        // Default rule with no condition; the false application fails the first rule and falls
        // through to it.
        rule(null, "1");
        IQuitGuideService.getInstance().sendGuideMsg(new DynamicObject[]{apply(false)});
        awaitPools();
        assertEquals(guide, rows("standin_message").get(0).getLong("bizdataid"));
    }
}
