/*
 * Tests the quit-handling services that confirm a quit and summarise its activities. seed creates
 * an employee linked to USER and an application carrying the fields confirmation needs. record
 * adds a handover or interview row with its own activity instance, so summaries can be built from
 * a mix of statuses, abandon flags and task switches. nodes renders the check service's activity
 * list as one string, so a whole state compares in a single assertion.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.handle.IQuitHandleCheckService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleValidateService;

class QuitHandleServiceTest extends StoreTestBase {

    private final IQuitHandleService service = IQuitHandleService.getInstance();
    private final IQuitHandleValidateService validate = IQuitHandleValidateService.getInstance();
    private long apply;

    /**
     * One status fills coopstatus, interviewstatus and the instance task status, whichever entity
     * the row goes to; every instance shares ssctaskid 7, so a single ssc_slainfo row supplies the
     * handle time.
     */
    private long record(String entity, String status, String abandon, String taskSwitch) {
        return save(entity, "quitapply", apply, "coopstatus", status, "interviewstatus", status, "triggertime", new Date(), "activityins",
                save("hrcs_activityins", "handlers", users(USER), "taskstatus", status, "isabandon", abandon, "taskswitch", taskSwitch,
                        "ssctaskid", 7L)).getLong("id");
    }

    private DynamicObject seed(String billStatus) {
        long emp = save("hrpi_employee", "name", "Ann").getLong("id");
        save("hrpi_personuserrel", "employee", emp, "user", USER);
        // Contract end nine days ahead: 9 * 86400000 ms; the multiplier is a long literal, so the
        // product does not overflow int.
        apply = save("htm_quitapply", "billstatus", billStatus, "quitstatus", "0", "isviewflow", true, "bb_em_tid", emp,
                "bb_su_superior", users(emp), "activitystatus", "20", "affaction", 1L, "bb_a_org", 1L, "bb_a_manageadminorg", 1L,
                "contractenddate", new Date(System.currentTimeMillis() + 9 * 86400000L)).getLong("id");
        return load("htm_quitapply", apply);
    }

    @Test
    void confirmMarksTheApplyFollowsItsActivitiesAndTellsEmployeeAndSuperior() throws InterruptedException {
        // Dev parameter htm_isfinishworkflow is set to true before confirming.
        save("hpfs_devparamconfig", "businesskey", "htm_isfinishworkflow", "businessvalue", "true");
        // A bill confirmQuit accepts yields an empty result; messages go out on pools, hence
        // awaitPools before reading them.
        assertEquals(0, service.confirmQuit(new DynamicObject[]{seed("D")}).size());
        awaitPools();
        DynamicObject dy = load("htm_quitapply", apply);
        // Expected isconfirmed 1, billstatus C and activitystatus 30, joined into one string.
        assertEquals("1C30", dy.getString("isconfirmed") + dy.getString("billstatus") + dy.getString("activitystatus"));
        // Each message's template name joined with its receivers, sorted so the order of sending
        // does not matter.
        assertEquals("htm_quitapply_confirmquit1,htm_quitapply_confirmquit21", rows("standin_message").stream()
                .map(m -> m.getString("template") + m.getString("receivers")).sorted().collect(Collectors.joining(",")));
        // Validating after confirmation returns a message naming the employee Ann.
        assertEquals(true, validate.confirmQuitValidate(apply).item2.contains("“Ann”已成功确认离职"));
    }

    @Test
    void confirmationNeedsInputPendingQuitAndAnOpenBill() {
        // Each case is told apart by item1 or by a fragment of its message: bill status B, bill
        // status A, quitstatus 1, and two emptied mandatory fields listed by name, separated with
        // 、.
        assertEquals(true, validate.confirmQuitValidate(seed("B").getLong("id")).item1);
        DynamicObject dy = seed("A");
        assertEquals(true, validate.confirmQuitValidate(dy).item2.contains("已提交"));
        dy.set("quitstatus", "1");
        assertEquals(true, validate.confirmQuitValidate(dy).item2.contains("待离职"));
        dy.set("bb_a_org", null);
        dy.set("affaction", null);
        assertEquals(true, validate.confirmQuitMustInputValidate(dy).item2.contains("affaction、bb_a_org"));
    }

    @Test
    void summariesShowTheActivitiesThatAreNotAbandoned() {
        seed("D");
        // Handovers: one at 30, and one at 20 that is abandoned, so only the finished one counts.
        record("htm_coophandle", "30", "0", "1");
        record("htm_coophandle", "20", "1", "1");
        // Interviews: one at 20 with task switch 3, and one at 30.
        long shared = record("htm_interviewhandle", "20", "0", "3");
        record("htm_interviewhandle", "30", "0", "1");
        save("ssc_slainfo", "taskid", 7L, "createtime", new Date(0));
        // Id 5 has no records and is absent from the map; the apply's handover summary ignores the
        // abandoned open row.
        assertEquals("{" + apply + "=已办结}", service.getCoopSumStatusById(asList(apply, 5L)).toString());
        assertEquals("{" + apply + "=处理中}", service.getInterViewSumStatusById(asList(apply)).toString());
        Map<String, Object> interview = service.getInterviewMap(apply).get(0);
        // Entry of the open interview: its id, the handler name, and a handle time taken from the
        // slainfo row created at the epoch, so the year reads 1970.
        assertEquals(shared + "HR Admin-null1970", interview.get("id") + "" + interview.get("name") + interview.get("handletime").toString().substring(0, 4));

        // Handover node finished with no count shown; interview node unfinished with one of two
        // pending.
        assertEquals("coopFINISHED0 interviewUNFINISHED1/2", nodes());
        // After quitstatus 2 and task status 40 on the open interview, only the interview node
        // remains, reported as terminated.
        save("htm_quitapply", "id", apply, "quitstatus", "2");
        save("hrcs_activityins", "id", load("htm_interviewhandle", shared).getLong("activityins"), "taskstatus", "40");
        assertEquals("interviewTERMINATED0", nodes());
    }

    /**
     * Per node: number, status, then pending/total, or 0 when the total is 0.
     */
    private String nodes() {
        return IQuitHandleCheckService.getInstance().getActivityList(apply).stream().map(n -> n.getNumber() + n.getStatus()
                + (n.getTotalCount() == 0 ? "0" : n.getPendingCount() + "/" + n.getTotalCount())).collect(Collectors.joining(" "));
    }
}
