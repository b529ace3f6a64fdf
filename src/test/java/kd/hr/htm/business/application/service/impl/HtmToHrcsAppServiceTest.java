/*
 * Exercises IHtmToHrcsAppService on stored rows. Adding handlers and consenting to an activity
 * task work while the task is open and fail once it is completed. Admin-org permissions of the
 * current user give either explicit org ids or the all-org flag. Quit bills whose phone or
 * credential number matches a saved person are returned with the label of the matching field.
 */
package kd.hr.htm.business.application.service.impl;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.application.service.IHtmToHrcsAppService;

class HtmToHrcsAppServiceTest extends StoreTestBase {

    private final IHtmToHrcsAppService service = IHtmToHrcsAppService.getInstance();

    @Test
    void tasksGetHandlersAndConsentOnlyWhileOpen() {
        long ins = save("hrcs_activityins", "handlers", users(USER), "taskstatus", "20").getLong("id");
        assertEquals(true, service.activityAddHandler(load("hrcs_activityins", ins), 7L).isSuccess());
        // Adding user 7 a second time leaves two handlers, USER and 7, so a repeated add does not
        // duplicate the row.
        service.activityAddHandler(load("hrcs_activityins", ins), 7L);
        assertEquals(2, load("hrcs_activityins", ins).getDynamicObjectCollection("handlers").size());
        assertEquals(7L, load("hrcs_activityins", ins).getDynamicObjectCollection("handlers").get(1).getLong("fbasedataid"));
        assertEquals(true, service.consentTask(ins, 7L, "ok").isSuccess());
        // "307" is taskstatus 30 (completed) followed by handler 7; after that a second consent
        // and adding handler 8 both fail.
        assertEquals("307", load("hrcs_activityins", ins).getString("taskstatus") + load("hrcs_activityins", ins).getString("handler"));
        assertEquals(false, service.consentTask(ins, 7L, "ok").isSuccess());
        assertEquals(false, service.activityAddHandler(load("hrcs_activityins", ins), 8L).isSuccess());
        // Statuses 10 and 20 can be submitted, 30 cannot.
        assertEquals("truetruefalse", "" + service.canSubmitStatus("10") + service.canSubmitStatus("20") + service.canSubmitStatus("30"));
    }

    @Test
    void permittedAdminOrgsOfTheCurrentUser() {
        save("hrcs_orgperm", "user", USER, "permitem", "P1", "adminorg", 5L);
        save("hrcs_orgperm", "user", USER, "permitem", "P2", "allorg", "1");
        assertEquals(asList(5L), service.getAuthorizedAdminOrgsF7Ids("htm_quitapply", "P1", "org"));
        assertEquals(true, service.getAuthorizedAdminOrgsF7("htm_quitapply", "P2", "org").isHasAllOrgPerm());
        // With all-org permission the id list is null, not empty, so callers must read null as
        // every org.
        assertEquals(null, service.getAuthorizedAdminOrgsF7Ids("htm_quitapply", "P2", "org"));
    }

    @Test
    void billsSharingAPhoneOrCardNumberWithAPersonAreNamed() {
        long type = save("hbss_credentialstype", "name", "ID").getLong("id");
        save("hrpi_percre", "employee", save("hrpi_employee", "phone", "139"), "number", "C1", "credentialstype", type, "ismajor", true);
        long newcomer = save("hrpi_employee", "empnumber", "E9").getLong("id");
        // The newcomer's major credential " C1 " and the bill phone "139 " carry spaces yet still
        // match, so values are compared trimmed.
        save("hrpi_percre", "employee", newcomer, "number", " C1 ", "credentialstype", type, "ismajor", true);
        long phone = save("htm_quitapply", "bphone", "139 ").getLong("id");
        long card = save("htm_quitapply", "bphone", "100", "bb_em_tid", newcomer).getLong("id");
        // The second bill's phone 100 matches nobody, but its employee shares credential C1, so it
        // is named by the credential field; the third bill matches neither and is absent. TreeMap
        // sorts by id to fix the string order.
        assertEquals("{" + phone + "=\"手机号码\", " + card + "=\"证件号码\"}", new TreeMap<>(service.checkAndTipByPersonFields(
                asList(load("htm_quitapply", phone), load("htm_quitapply", card), save("htm_quitapply", "bphone", "101")),
                asList("bphone", "certificatenumber"))).toString());
    }
}
