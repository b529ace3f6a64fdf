/*
 * Tests the to-do calendar service and the worktable org filter against seeded quit bills,
 * employees and permission rows. The seed records events through the record methods and checks the
 * stored event types and their admin org. Each calendar test then reads a window of one day either
 * side of a shifted today through getQuitCalendar, flattened into sorted name|description strings.
 * Permission rows saved inside a test change which orgs the calendar and the filter accept, so the
 * order of saves within a test matters.
 */
package kd.hr.htm.business.domain.service.impl.worktable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.worktable.ITodoTaskCalendarService;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import standin.FormViewStandIn;

/** ITodoTaskCalendarService and IWorkTableServiceHelper. */
class TodoTaskCalendarServiceTest extends StoreTestBase {
    private final ITodoTaskCalendarService service = ITodoTaskCalendarService.getInstance();
    private final Date today = new Date();
    private long org1;
    private long org2;

    @BeforeEach
    void seed() {
        org1 = save("bos_org").getLong("id");
        org2 = save("bos_org").getLong("id");
        long ann = save("hrpi_employee", "name", "Ann", "empnumber", "E1").getLong("id");
        long bob = save("hrpi_employee", "name", "Bob", "empnumber", "E2").getLong("id");
        // Only this bill links a relation whose admin org has id 9, the org the seed check expects
        // on each recorded event.
        long apply = save("htm_quitapply", "org", org1, "bb_em_tid", ann, "bb_a_tid", save("hrpi_empposorgrel", "adminorg", save("haos_adminorg", "id", 9L)),
                "billstatus", "C", "contractenddate", today).getLong("id");
        // The second employee has a status B bill in org2 and a status A bill in org1; both end
        // today.
        save("htm_quitapply", "org", org2, "bb_em_tid", bob, "billstatus", "B", "contractenddate", today);
        save("htm_quitapply", "org", org1, "bb_em_tid", bob, "billstatus", "A", "contractenddate", today);
        save("perm_userperm", "user", USER, "app", "1WTT6K3V3TD/", "entity", "htm_quitapply", "allorg", true);
        long activity = save("hrcs_activity", "name", "Handover").getLong("id");
        // Seven record calls leave five rows: the admintroletter record and the cooperation record
        // for id 0 add none, and a question mark would flag any event whose admin org is not 9.
        service.recordQuitApplyEvent(load("htm_quitapply", apply));
        service.recordEffectQuitEvent(load("htm_quitapply", apply));
        service.recordActivityEvent("htm_workhandover", save("htm_coophandle", "quitapply", apply, "activity", activity).getLong("id"));
        service.recordCoopEvent(save("htm_coophandle", "quitapply", apply, "activity", activity).getLong("id"));
        service.recordActivityEvent("htm_interviewhandle", save("htm_interviewhandle", "quitapply", apply).getLong("id"));
        service.recordActivityEvent("htm_admintroletter", apply);
        service.recordCoopEvent(0L);
        assertEquals("0,1,2,2,3", rows("htm_calendarevent").stream().map(e -> e.getString("eventtype") + (e.getLong("baffiliateadminorg") == 9L ? "" : "?"))
                .collect(Collectors.joining(",")));
    }

    /**
     * Covers today plus shift, from one day before to one day after, and expects at most one day
     * in the result; sorting makes the comparison ignore order.
     */
    private List<String> calendar(long shift, Map<String, Object> params) {
        Map<String, List<Map<String, String>>> days = service.getQuitCalendar(new Date(today.getTime() + shift - 86400000L),
                new Date(today.getTime() + shift + 86400000L), params);
        assertTrue(days.size() <= 1);
        return days.values().stream().flatMap(List::stream).map(e -> e.get("name") + "|" + e.get("description")).sorted().collect(Collectors.toList());
    }

    @Test
    void recordedEventsAndContractEndsComeBackGroupedByDayAndType() {
        // This extra grant on the app home entity is what lets the to-do and interview events
        // appear beside the contract-end entry, as the next test shows without it.
        save("perm_userperm", "user", USER, "app", "1WTT6K3V3TD/", "entity", "htm_apphome", "permitem", "3G8N1MK9/LO2", "allorg", true);
        // Two people are counted: the status C bill of the first employee and the status B bill of
        // the second.
        assertEquals(Arrays.asList("协作待办2条|待离职员工：Ann(Handover等2条协作待办)；", "离职日期到期2人|离职员工：Ann(E1)；Bob(E2)；",
                "离职面谈1条|待离职员工：Ann(E1)；"), calendar(0, new HashMap<>()));
        // Shifting two days moves the window off today, so nothing comes back.
        assertTrue(calendar(2 * 86400000L, new HashMap<>()).isEmpty());
    }

    @Test
    void theOrgsAreNarrowedToThosePermittedOnTheQuitApplication() {
        assertEquals(Arrays.asList("离职日期到期2人|离职员工：Ann(E1)；Bob(E2)；"), calendar(0, new HashMap<>()));
        // After a grant limited to org2, getAuthorizedBizOrgs returns only org2 and the calendar
        // narrows to that org's bill.
        save("perm_userperm", "user", USER, "app", "htm", "entity", "htm_quitapply", "permitem", "47150e89000000ac", "org", org2);
        assertEquals(Arrays.asList(org2), service.getAuthorizedBizOrgs());
        assertEquals(Arrays.asList("离职日期到期1人|离职员工：Bob(E2)；"), calendar(0, new HashMap<>()));
        // An org param holding a bracketed list picks org1; that org also holds the status A bill,
        // which is not counted, so one person appears.
        assertEquals(Arrays.asList("离职日期到期1人|离职员工：Ann(E1)；"), calendar(0, Collections.singletonMap("org", "[" + org1 + "]")));
    }

    @Test
    void theWorktableOrgFilterKeepsTheChosenOrgsThatArePermitted() {
        IWorkTableServiceHelper helper = IWorkTableServiceHelper.getInstance();
        FormViewStandIn view = new FormViewStandIn(new FormShowParameter());
        // The last argument names the key whose value lists the chosen orgs, as comma-separated
        // ids.
        view.getFormShowParameter().setCustomParam("orgs", "5,6");
        // With no grant on the app home entity the filter is an empty in-list, which matches
        // nothing.
        assertEquals("(org in [])", String.valueOf(helper.getOrgFilter(view, "org", "orgs")));
        save("perm_userperm", "user", USER, "app", "1WTT6K3V3TD/", "entity", "htm_apphome", "permitem", "3G8N1MK9/LO2", "org", 7L);
        // A key with no value yields all permitted orgs, here only 7.
        assertEquals("(org in [7])", String.valueOf(helper.getOrgFilter(view, "org", "none")));
        // The page cache value is read for this key; spaces and an empty item are tolerated, and
        // of 5, 7 and 9 only 7 is permitted.
        view.getPageCache().put("orgs", "5, 7,,9");
        assertEquals("(org in [7])", String.valueOf(helper.getOrgFilter(view, "org", "orgs")));
        save("perm_userperm", "user", USER, "app", "1WTT6K3V3TD/", "entity", "htm_apphome", "permitem", "3G8N1MK9/LO2", "allorg", true);
        // With all orgs permitted every chosen org is kept, while a key with no value gives a null
        // filter.
        assertEquals("(org in [5, 7, 9])", String.valueOf(helper.getOrgFilter(view, "org", "orgs")));
        assertNull(helper.getOrgFilter(view, "org", "none"));
    }
}
