/*
 * Tests the interview service. interview creates a record with fixed answers A and why, plus an
 * instance bound back to it. The instance's bizkey and bindbizkey vary so the tests can show the
 * lookups filtering on them. answers flattens every stored interview-answer row into one string,
 * so one assertion covers both whether answers were written and what they hold.
 */
package kd.hr.htm.business.domain.service.impl.interview;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.interview.IInterviewAnswerService;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;

class InterviewHandleServiceTest extends StoreTestBase {

    private final IInterviewHandleService service = IInterviewHandleService.getInstance();

    /** An interview of the apply and question source, bound to an instance (bill entity, page) handled by user 1. */
    private static long[] interview(long apply, String source, String bizKey, String bindKey) {
        // Handler USER and task status 20; bizKey and bindKey go to the instance's bizkey and
        // bindbizkey.
        long ins = save("hrcs_activityins", "handlers", users(USER), "taskstatus", "20", "bizkey", bizKey, "bindbizkey", bindKey).getLong("id");
        long id = save("htm_interviewhandle", "quitapply", apply, "activityins", ins, "questionsource", source, "answerone", "A",
                "answertwodetail", "why").getLong("id");
        save("hrcs_activityins", "id", ins, "bindbizbillid", String.valueOf(id));
        return new long[]{id, ins};
    }

    private static String answers() {
        // Per row: record id, answerone and answertwodetail; an empty string when no answer rows
        // exist.
        return rows("htm_interviewanswer").stream().map(a -> a.getLong("interviewhandle") + a.getString("answerone")
                + a.getString("answertwodetail")).reduce("", String::concat);
    }

    @Test
    void submittingTheLastOpenInterviewSavesItsAnswersAndCompletesTheApply() {
        long apply = save("htm_quitapply", "billstatus", "C", "interviewstatus", "20").getLong("id");
        long[] other = interview(apply, "0", "htm_quitapply", "htm_interviewhandle");
        long last = interview(apply, "1", "htm_quitapply", "htm_interviewhandle")[0];
        // While the last interview is still open, submitting another writes no answers and leaves
        // interviewstatus at 20.
        service.dealSubmit(load("htm_interviewhandle", other[0]));
        assertEquals("20", load("htm_quitapply", apply).getString("interviewstatus") + answers());
        // Marks the first instance at 30 so the next submission finds no open sibling.
        save("hrcs_activityins", "id", other[1], "taskstatus", "30");
        assertEquals(Boolean.TRUE, service.dealSubmit(load("htm_interviewhandle", last)).item1);
        // Submitting the last one returns true, sets interviewstatus 30 and stores that record's
        // answers.
        assertEquals("30" + last + "Awhy", load("htm_quitapply", apply).getString("interviewstatus") + answers());

        DynamicObject changed = load("htm_interviewhandle", last);
        changed.set("answerone", "B");
        changed.set("answertwodetail", null);
        // saveAnswer rewrites the existing answer row rather than adding one; the null detail
        // concatenates as "null".
        IInterviewAnswerService.getInstance().saveAnswer(changed);
        assertEquals(last + "Bnull", answers());
    }

    @Test
    void lookupsGiveInterviewInstancesOfTheCurrentUser() {
        long[] quick = interview(1L, "1", "htm_quitapply", "htm_interviewhandle");
        long[] emp = interview(1L, "1", "htm_quitapplyemp", "htm_interviewhandle");
        // Instances with bizkey htm_other, or with bindbizkey htm_coophandle, are left out of
        // every lookup.
        interview(1L, "1", "htm_other", "htm_interviewhandle");
        interview(1L, "1", "htm_quitapply", "htm_coophandle");
        assertEquals(asList(quick[1], emp[1]), service.getActivityIns("id", asList(quick[0], emp[0])).item2);
        // Id 99 matches nothing, and an empty list means all of the current user's matching
        // instances.
        assertEquals(asList(emp[1]), service.getActivityInsOfUser(asList(emp[0], 99L)));
        assertEquals(asList(quick[1], emp[1]), service.getActivityInsOfUser(Collections.emptyList()));
    }
}
