/*
 * Tests IActivityHandleListService's batch validation of transfer and reject operations on coop
 * handover rows. multValidate returns a verdict and a map from row index to failure reason. The
 * verdict is success, partfail or allsamefail. initExportData turns the rows and that map into
 * export rows. initCommitConfirmExcelHead builds the matching column heads, and isTransfer and
 * isReject recognise the operation keys.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;

class ActivityHandleListServiceTest extends StoreTestBase {

    /**
     * The status field path handed to the service, which names the status it validates and
     * exports.
     */
    private static final String TASK = "activityins.taskstatus";
    private final IActivityHandleListService service = IActivityHandleListService.getInstance();

    /** A handover with the task status and coop status, on an apply of the quit status. */
    private static DynamicObject row(String taskStatus, String coopStatus, String quitStatus) {
        // Each row gets its own apply with the employee Ann and its own activity instance. The
        // handover is then reloaded, so reference fields such as quitapply.quitstatus can be read.
        long apply = save("htm_quitapply", "quitstatus", quitStatus, "bb_em_tid", save("hrpi_employee", "name", "Ann")).getLong("id");
        return load("htm_coophandle", save("htm_coophandle", "quitapply", apply, "coopstatus", coopStatus,
                "activityins", save("hrcs_activityins", "taskstatus", taskStatus)).getLong("id"));
    }

    /**
     * Concatenates the verdict with the map's toString, for example "success{}".
     */
    private String check(String operate, String status, DynamicObject... rows) {
        Tuple<String, Map<Integer, String>> result = service.multValidate(rows, operate, status);
        return result.item1 + result.item2;
    }

    @Test
    void validationTellsAllPassSameFailPartFailAndExportsTheVerdicts() {
        DynamicObject ok = row("20", "20", "0");
        DynamicObject done = row("30", "30", "0");
        DynamicObject ended = row("20", "20", "2");
        // ok passes. done fails because only pending tasks may be transferred. ended fails because
        // its apply's quit status "2" counts as terminated. Failures are keyed by the row's index
        // 1 and 2.
        Tuple<String, Map<Integer, String>> result = service.multValidate(new DynamicObject[]{ok, done, ended}, "donothing_transfer", TASK);
        assertEquals("partfail{1=只可转交处理状态为“待处理”的活动任务。, 2=离职人员的活动任务若已终止，则无法转交。}", result.item1 + result.item2);
        assertEquals("success{}", check("donothing_transfer", TASK, ok));
        // Both rows are expected to fail with the same message, reported once under key 0.
        assertEquals("allsamefail{0=只可驳回处理状态为“已完成”的活动任务。}", check("donothing_reject", TASK, ok, done));
        // A record reopened by a reject keeps its completed task, which may not be transferred.
        assertEquals("allsamefail{0=完成的活动被驳回后不允许转交。}", check("donothing_transfer", "coopstatus", row("30", "20", "0")));

        List<Map<String, Object>> rows = service.initExportData(new DynamicObject[]{ok, done, ended}, result.item2, TASK);
        // A passing row exports "是" with a null reason. Status codes are exported as their display
        // text, here 待处理 for 20.
        assertEquals("是null待处理", rows.get(0).get("islegal") + "" + rows.get(0).get("reason") + rows.get(0).get(TASK));
        assertEquals("否已完成", rows.get(1).get("islegal") + "" + rows.get(1).get(TASK));
        assertEquals("Ann已终止", rows.get(2).get("name") + "" + rows.get(2).get("quitapply.quitstatus"));
        List<HRExportHeadObject> head = service.initCommitConfirmExcelHead("donothing_reject", "coopstatus", "S");
        // Column 5 uses the given status field as its key and "S" as its title. Column 6 asks
        // whether the row can be rejected.
        assertEquals("coopstatusS是否可驳回", head.get(5).getFieldKey() + head.get(5).getDisplayName() + head.get(6).getDisplayName());
        assertEquals("不可转交原因", service.initCommitConfirmExcelHead("donothing_transfer", TASK, "S").get(7).getDisplayName());
        // isReject(null) answers false.
        assertEquals("truetruefalse", "" + service.isTransfer("donothing_transfer") + service.isReject("donothing_reject") + service.isReject(null));
    }
}
