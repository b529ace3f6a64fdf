/*
 * Exercises the quit-apply service along a bill's life: submit and its messages, withdrawal,
 * rejection, revocation, termination, follow-ups when a quit takes effect, sync-result repair, the
 * person card and form defaults. Each test seeds rows through the shared save/load/rows helpers
 * and calls the service. It then asserts on rows reloaded from the store or on the bill objects it
 * passed in, because most service methods return nothing. awaitPools is called between the
 * asynchronous service calls and the assertions that read messages, operation logs or workflow
 * state. openCoop builds the task fixtures, and messages() renders sent messages as sorted
 * receiver:title text.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import static kd.hr.htm.business.domain.service.impl.apply.QuitApplyValidateServiceTest.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import standin.Store;

class QuitApplyServiceTest extends StoreTestBase {

    private final IQuitApplyService service = IQuitApplyService.getInstance();

    /**
     * Seeds one employee and links it to user id 7 + emp, the receiver that message assertions
     * expect. It then loads one message template per number, with the title "<number> {billno}".
     * For example, emp 5 and template htm_quitapply_submit on bill Q1 render as
     * "12:htm_quitapply_submit Q1".
     */
    private static long employee(String... templates) {
        long emp = id("hrpi_employee", "name", "Ann", "empnumber", "E1");
        save("hrpi_personuserrel", "user", 7 + emp, "employee", emp);
        for (String number : templates) {
            Store.loadJson("{\"msg_template\":[{\"number\":\"" + number + "\",\"msgtitle\":\"" + number + " {billno}\","
                    + "\"msgentity\":{\"id\":\"htm_quitapply\"}}]}");
        }
        return emp;
    }

    private static long id(String entity, Object... pairs) {
        return save(entity, pairs).getLong("id");
    }

    /**
     * Saves a quit bill and loads it back, so the test holds the stored object the service
     * receives.
     */
    private static DynamicObject bill(Object... pairs) {
        return load("htm_quitapply", id("htm_quitapply", pairs));
    }

    /**
     * Creates an activity instance that points at the bill by its string id, and a coop handle
     * that links bill and instance, both in status 20. Returns {coop handle id, activity instance
     * id}. Later assertions expect 40 where the service ends the tasks and 20 where it must leave
     * them.
     */
    private static long[] openCoop(DynamicObject bill) {
        long ins = id("hrcs_activityins", "taskstatus", "20", "bizbillid", bill.getString("id"));
        return new long[]{id("htm_coophandle", "quitapply", bill.getLong("id"), "coopstatus", "20", "activityins", ins), ins};
    }

    /**
     * Sorting makes the joined text independent of the order in which asynchronous sends finish.
     */
    private static String messages() {
        return rows("standin_message").stream().map(m -> m.getString("receivers") + ":" + m.getString("title")).sorted()
                .collect(Collectors.joining(","));
    }

    private static String status(String entity, long id, String field) {
        return load(entity, id).getString(field);
    }

    private static List<String> vals(DynamicObject row, String... fields) {
        return Arrays.stream(fields).map(row::getString).collect(Collectors.toList());
    }

    @Test
    void commitStampsTheBillsAndSubmitMessagesFollowTheContractEnd() throws InterruptedException {
        // Only two templates are loaded, and the expected messages pair the far-future contract
        // end (Q1) with the first one and the past contract end (Q2) with the second.
        long emp = employee("htm_quitapply_submit", "htm_quitapply_submit2");
        DynamicObject own = bill("billno", "Q1", "billstatus", "A", "applytype", "1", "isviewflow", true, "bb_em_tid", emp,
                "contractenddate", d("2099-01-01"));
        DynamicObject hr = bill("billno", "Q2", "billstatus", "G", "applytype", "0", "isviewflow", true, "bb_em_tid", emp,
                "contractenddate", d("2020-01-01"));
        // This bill has no isviewflow flag, and no message for Q3 is expected.
        DynamicObject quiet = bill("billno", "Q3", "billstatus", "A", "applytype", "0", "bb_em_tid", emp);
        DynamicObject[] bills = {own, hr, quiet};

        service.commitQuitApply(bills);
        // The assertions read sends only after awaitPools, so the sends are not checked before it.
        service.asyncSendMsg(bills);
        awaitPools();

        for (DynamicObject bill : bills) {
            DynamicObject stored = load("htm_quitapply", bill.getLong("id"));
            // Every bill, whatever its starting status A or G, ends at B with submiter "1" and a
            // submit date.
            assertEquals(Arrays.asList("B", "1"), vals(stored, "billstatus", "submiter"));
            assertNotNull(stored.getDate("submitdate"));
            // Identity comparison: only the employee-initiated bill gets a quit apply date.
            assertEquals(bill == own, stored.getDate("quitapplydate") != null);
        }
        assertEquals((7 + emp) + ":htm_quitapply_submit Q1," + (7 + emp) + ":htm_quitapply_submit2 Q2", messages());
    }

    @Test
    void withdrawReturnsBillsToSavedAndRevokesTheirTasks() {
        // The bill starts submitted with submit and last-work dates set, so the expected nulls
        // show that withdrawal clears them.
        DynamicObject bill = bill("billstatus", "B", "applytype", "1", "submitdate", d("2024-01-02"), "lastworkdate", d("2024-02-01"));
        long[] coop = openCoop(bill);

        service.uncommitQuitApply(new DynamicObject[]{bill});

        // activitystatus is reset to a single space, not to null or an empty string.
        assertEquals(Arrays.asList("A", null, null, " "), vals(load("htm_quitapply", bill.getLong("id")), "billstatus", "submitdate",
                "lastworkdate", "activitystatus"));
        assertEquals("40", status("htm_coophandle", coop[0], "coopstatus"));
        // The activity instance is flagged as abandoned instead of having its task status changed,
        // which differs from the reject and revoke paths.
        assertEquals("1", status("hrcs_activityins", coop[1], "isabandon"));
    }

    @Test
    void rejectSendsTheBillBackAndEndsItsTasksAndStaffing() {
        DynamicObject bill = bill("billstatus", "D", "applytype", "1");
        long[] coop = openCoop(bill);
        // A staffing occupation in status 1 tied to the bill by bizbillid, which the reject is
        // expected to move to 3.
        long occupy = id("haos_staffoccupy", "bizbillid", bill.getLong("id"), "status", "1");

        service.rejectToSubmit(bill);

        // Reject moves the bill from D to G, the status the batch validator also accepts for
        // resubmission.
        assertEquals("G", status("htm_quitapply", bill.getLong("id"), "billstatus"));
        assertEquals("40", status("htm_coophandle", coop[0], "coopstatus"));
        assertEquals("40", status("hrcs_activityins", coop[1], "taskstatus"));
        assertEquals("3", status("haos_staffoccupy", occupy, "status"));
    }

    @Test
    void revokeWithDataModelTerminatesTheBillsAndAbandonsTheirWorkflow() throws InterruptedException {
        long emp = employee("htm_quitapply_term");
        // Two bills in different states: own is D, employee-initiated, and shows the flow; hr is E
        // and HR-initiated. Only own has a running workflow instance keyed by its id.
        DynamicObject own = bill("billno", "Q1", "billstatus", "D", "applytype", "1", "isviewflow", true, "bb_em_tid", emp);
        DynamicObject hr = bill("billno", "Q2", "billstatus", "E", "applytype", "0", "bb_em_tid", emp);
        long[] ownCoop = openCoop(own);
        long[] hrCoop = openCoop(hr);
        long flow = id("wf_processinstance", "businesskey", own.getString("id"), "status", "running");
        Map<String, Object> data = new HashMap<>();
        // The reason is passed as a map holding an id, and 42 is expected in terminationreason on
        // each bill. The detail is passed as plain text.
        data.put("reason", Collections.singletonMap("id", 42L));
        data.put("detail", "changed mind");

        Tuple<Boolean, String> result = service.handleRevokeWithDataModel(new DynamicObject[]{own, hr}, data);
        awaitPools();

        assertTrue(result.item1);
        for (DynamicObject bill : Arrays.asList(own, hr)) {
            // These values are read from the in-memory bills, not reloaded, so the service writes
            // onto the objects it is given. USER is the current user from the test base.
            assertEquals(Arrays.asList("F", "2", "2", 42L, "changed mind", USER), Arrays.asList(bill.get("billstatus"),
                    bill.get("quitstatus"), bill.get("synresult"), bill.get("terminationreason"), bill.get("terminationdetail"),
                    bill.get("terminator")));
        }
        assertEquals("40", status("htm_coophandle", ownCoop[0], "coopstatus"));
        assertEquals("40", status("hrcs_activityins", ownCoop[1], "taskstatus"));
        // The HR bill in status E keeps its coop handle at 20, while the own bill's tasks go to
        // 40.
        assertEquals("20", status("htm_coophandle", hrCoop[0], "coopstatus"));
        assertEquals("abandoned", status("wf_processinstance", flow, "status"));
        // Only Q1 produces a termination message. Q2 has no isviewflow flag.
        assertEquals((7 + emp) + ":htm_quitapply_term Q1", messages());

    }

    @Test
    void terminationConfirmsAConfirmingBillFirstThenEndsItsActivitiesProofsAndWorkflow() throws InterruptedException {
        long emp = employee("htm_quitapply_term");
        // The bill is in status C with isconfirmed "2", which makes the first termination call
        // behave differently from the second.
        DynamicObject bill = bill("billno", "Q1", "billstatus", "C", "quitstatus", "0", "applytype", "1", "isviewflow", true,
                "bb_em_tid", emp, "isconfirmed", "2");
        long id = bill.getLong("id");
        long[] coop = openCoop(bill);
        long proof = id("hrom_proofapply", "bizbillid", id, "processingstatus", "1", "datasource", "1");
        long flow = id("wf_processinstance", "businesskey", String.valueOf(id), "status", "running");

        // The first call only sets isconfirmed to "1", and quitstatus and billstatus stay 0 and C.
        // A second call is needed to terminate the bill.
        service.handleTermination(id);
        assertEquals(Arrays.asList("1", "0", "C"), vals(load("htm_quitapply", id), "isconfirmed", "quitstatus", "billstatus"));

        // The second call terminates the bill: statuses F/2, activity and interview status 40,
        // terminator "1", a termination time, the coop task ended, an operation log on the proof
        // application and one message.
        service.handleTermination(id);
        awaitPools();
        DynamicObject stored = load("htm_quitapply", id);
        assertEquals(Arrays.asList("F", "2", "40", "40", "1"), vals(stored, "billstatus", "quitstatus", "activitystatus",
                "interviewstatus", "terminator"));
        assertNotNull(stored.getDate("terminationtime"));
        assertEquals("40", status("htm_coophandle", coop[0], "coopstatus"));
        assertEquals("40", status("hrcs_activityins", coop[1], "taskstatus"));
        List<DynamicObject> ops = rows("standin_oplog", new QFilter("entity", "=", "hrom_proofapply"));
        // Exactly one operation log on hrom_proofapply is expected, and it points at the seeded
        // proof.
        assertEquals(Collections.singletonList(proof), ops.stream().map(op -> op.getLong("pk")).collect(Collectors.toList()));
        assertEquals((7 + emp) + ":htm_quitapply_term Q1", messages());

        // handleTermination leaves the workflow running, so terminateWorkFlow is a separate step.
        assertEquals("running", status("wf_processinstance", flow, "status"));
        assertTrue(service.terminateWorkFlow(stored).item1);
        assertEquals("abandoned", status("wf_processinstance", flow, "status"));
        // A second call on an already abandoned flow still reports success.
        assertTrue(service.terminateWorkFlow(stored).item1);

        DynamicObject closedHrBill = bill("billstatus", "E", "quitstatus", "0", "applytype", "0");
        long[] closedCoop = openCoop(closedHrBill);
        // For a closed HR bill in status E, apply termination sets quitstatus to 2 but keeps
        // billstatus E and leaves the coop task at 20.
        service.handleApplyTermination(closedHrBill);
        assertEquals(Arrays.asList("E", "2"), vals(load("htm_quitapply", closedHrBill.getLong("id")), "billstatus", "quitstatus"));
        assertEquals("20", status("htm_coophandle", closedCoop[0], "coopstatus"));
    }

    @Test
    void effectFollowUpsMessageBlacklistReleaseStaffAndTakeVersions() throws InterruptedException {
        long emp = employee("htm_quiteffect");
        save("hrpi_percre", "employee", emp, "ismajor", true, "number", "ID-1");
        long org = id("haos_adminorg", "name", "Sales");
        // Two versions of one org share boid 9301: v1 is valid to 2031-02-28 and v2 from
        // 2031-03-01. The bills' contract end of 2031-03-02 falls in v2's range, and v2 is the
        // expected result of changeBoIdToVid.
        long v1 = id("haos_adminorg", "boid", 9301L, "name", "Co v1", "bsed", d("2020-01-01"), "bsled", d("2031-02-28"));
        long v2 = id("haos_adminorg", "boid", 9301L, "name", "Co v2", "bsed", d("2031-03-01"));
        DynamicObject flagged = bill("billno", "Q1", "isviewflow", true, "istoblacklist", true, "bb_em_tid", emp, "bemail", "ann@x",
                "bb_a_manageadminorg", org, "cmphis", v1, "contractenddate", d("2031-03-02"));
        DynamicObject plain = bill("billno", "Q2", "isviewflow", true, "bb_em_tid", emp, "contractenddate", d("2031-03-02"));
        List<DynamicObject> bills = Arrays.asList(flagged, plain);

        service.sendQuitEffectMessage(bills);
        service.addToBlackList(bills);
        // Calling addToBlackList twice still leaves one blacklist row and one blacklist op log for
        // the employee.
        service.addToBlackList(bills);
        service.staffRelease(bills);
        service.changeBoIdToVid(bills);
        awaitPools();

        List<DynamicObject> messages = rows("standin_message");
        // Both bills show the flow, but a single message for Q1 is expected, and its params carry
        // the bill's email.
        assertEquals(1, messages.size());
        assertEquals("htm_quiteffect Q1", messages.get(0).getString("title"));
        assertTrue(messages.get(0).getString("params").contains("\"email\":[\"ann@x\"]"));
        assertEquals(1, rows("hrpi_blacklist", new QFilter("employee", "=", emp)).size());
        assertEquals(1, rows("hpfs_blacklistoplog").size());
        // No staffing occupations are seeded here, so the two rows in status 2 are written by
        // staffRelease for the two bills.
        assertEquals(Arrays.asList("2", "2"), rows("haos_staffoccupy").stream().map(r -> r.getString("status")).collect(Collectors.toList()));
        assertEquals(v2, flagged.getLong("cmphis"));
        // The plain bill has no company version, so it keeps 0 instead of gaining a version id.
        assertEquals(0L, plain.getLong("cmphis"));
    }

    @Test
    void certificationStatusUpdateAlignsSyncResultsWithQuitStatus() {
        String q = "quitstatus", r = "synresult", a = "htm_quitapply";
        // Four quitstatus/synresult pairs: (0,0), (0,1), (1,0) and (2,1).
        long[] ids = {id(a, q, "0", r, "0"), id(a, q, "0", r, "1"), id(a, q, "1", r, "0"), id(a, q, "2", r, "1")};

        service.executeCertificationStatusUpdate();

        // Expected results after the update: (0,0) stays 0, (0,1) becomes 2, (1,0) becomes 1 and
        // (2,1) becomes 2. The sync result is rewritten from the quit status, and an already-set
        // result on a pending bill is moved to 2.
        assertEquals(Arrays.asList("0", "2", "1", "2"), Arrays.stream(ids).mapToObj(id -> status("htm_quitapply", id, "synresult"))
                .collect(Collectors.toList()));
    }

    @Test
    void personCardShowsSuperiorFirstTwoOrgLeadersAndTheStatusOfTheQuitState() {
        long boss = id("hrpi_employee", "name", "Boss");
        long rel = id("hrpi_empposorgrel", "employee", boss);
        long company = id("haos_adminorg", "name", "ACME");
        long dept = id("haos_adminorg", "name", "Sales", "belongcompany", company);
        // Three leaders are attached to the department in order. The card is expected to carry
        // only the first two as orgleader and orgleader2.
        for (String leader : new String[]{"L1", "L2", "L3"}) {
            save("hrpi_chargeperson", "adminorg", dept, "employee", id("hrpi_employee", "name", leader));
        }
        long asg = id("hrpi_assignment", "adminorg", dept, "position", id("hbpm_position", "name", "Rep"));
        long emp = id("hrpi_employee", "name", "Ann", "empnumber", "E1", "headsculpture", "img/ann.png");
        DynamicObject bill = bill("bb_em_tid", emp, "bb_a_tid", asg, "bb_po_adminorg", dept, "quitstatus", "0",
                "bb_e_laborrelstatus", id("hbss_laborrelstatus", "name", "Employed"),
                "ba_e_laborrelstatus", id("hbss_laborrelstatus", "name", "Left"));
        // The superior is a multi-basedata entry whose fbasedataid points at the boss's position
        // relation, not at the employee directly.
        bill.getDynamicObjectCollection("bb_su_superior").addNew().set("fbasedataid", rel);

        Map<String, Object> card = service.buildPersonCardParams(bill);
        // The avatar is the stored headsculpture path prefixed with the server base address. The
        // company comes from the department's belongcompany, and the labor status is the
        // before-quit value while quitstatus is 0.
        assertEquals(Arrays.asList("Ann", "E1", "http://localhost:8080/ierp/img/ann.png", "ACME", "Sales", "Employed", "Rep"),
                Arrays.stream(new String[]{"name", "employeeno", "avatar", "company", "department", "laborrelstatus", "position"})
                        .map(card::get).collect(Collectors.toList()));
        assertEquals("Boss", ((Map<?, ?>) card.get("superior")).get("name"));
        assertEquals("L1", ((Map<?, ?>) card.get("orgleader")).get("name"));
        assertEquals("L2", ((Map<?, ?>) card.get("orgleader2")).get("name"));

        // With quitstatus 1 and a company version set, the card switches to the after-quit labor
        // status and to the version's company name.
        bill.set("quitstatus", "1");
        bill.set("cmphis", id("haos_adminorg", "name", "Old Co"));
        card = service.buildPersonCardParams(bill);
        assertEquals(Arrays.asList("Left", "Old Co"), Arrays.asList(card.get("laborrelstatus"), card.get("company")));
    }

    @Test
    void formDefaultsComeFromTheActionsSingleRuleValueAndTheContractEnd() {
        long left = id("hbss_laborrelstatus", "name", "Left");
        long single = id("hpfs_chgaction", "name", "Quit");
        long double_ = id("hpfs_chgaction", "name", "Dismiss");
        // Quit has one laborrelstatus rule, Dismiss has two, and Transfer has none. Only the
        // single-rule action is expected to get a default value.
        save("hpfs_chgrule", "action", single, "fieldkey", "laborrelstatus", "defaultvalue", left);
        save("hpfs_chgrule", "action", double_, "fieldkey", "laborrelstatus", "defaultvalue", left);
        save("hpfs_chgrule", "action", double_, "fieldkey", "laborrelstatus", "defaultvalue", single);
        // an action whose change rules hold none for laborrelstatus
        long otherField = id("hpfs_chgaction", "name", "Transfer");
        save("hpfs_chgrule", "action", otherField, "fieldkey", "laborreltype", "defaultvalue", left);
        DynamicObject first = bill("affaction", single, "contractenddate", d("2024-04-30"), "bb_a_startdate", d("2024-01-01"));
        DynamicObject second = bill("affaction", double_, "contractenddate", d("2024-04-30"));
        DynamicObject third = bill("affaction", otherField, "contractenddate", d("2024-04-30"));

        service.setDefaultValue(new DynamicObject[]{first, second, third});

        assertEquals("Left", first.getString("ba_e_laborrelstatus.name"));
        assertNull(second.get("ba_e_laborrelstatus"));
        assertNull(third.get("ba_e_laborrelstatus"));
        // With a contract end of 2024-04-30, the effective date and the new start date become the
        // next day, 2024-05-01. A bb_a_startdate already set to 2024-01-01 is kept.
        assertEquals(Arrays.asList(d("2024-05-01"), d("2024-05-01"), d("2024-01-01")),
                Arrays.asList(first.getDate("b_effectivedate"), first.getDate("ba_e_startdate"), first.getDate("bb_a_startdate")));
        // When bb_a_startdate was empty, it is filled with the same next-day date 2024-05-01.
        assertEquals(Arrays.asList(d("2024-05-01"), d("2024-05-01"), d("2024-05-01")),
                Arrays.asList(third.getDate("b_effectivedate"), third.getDate("ba_e_startdate"), third.getDate("bb_a_startdate")));

        // Only the strategy with business type 103010 is expected to resolve: org 31 gives hrbu
        // 555, while org 32 with type 1 gives null.
        save("hrcs_hrbustrategy", "adminorg", 31L, "businesstype", 103010L, "hrbu", 555L);
        save("hrcs_hrbustrategy", "adminorg", 32L, "businesstype", 1L, "hrbu", 556L);
        assertEquals(Long.valueOf(555L), service.getOrgByAdminOrg(31L));
        assertNull(service.getOrgByAdminOrg(32L));
    }
}
