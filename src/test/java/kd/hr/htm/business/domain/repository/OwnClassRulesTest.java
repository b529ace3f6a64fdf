package kd.hr.htm.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import kd.hr.htm.business.domain.servicehelper.MessageServiceHelper;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;
import standin.FormViewStandIn;

/** The rules of the module's own classes, shown through their callers. */
class OwnClassRulesTest extends StoreTestBase {

    @Test
    void coopTaskSetPendingKeepsTheApplyOpenUntilItIsFinished() {
        long apply = save("htm_quitapply", "billstatus", "C", "activitystatus", ActivityStatusEnum.PENDING.getStatus()).getLong("id");
        long pending = save("htm_coophandle", "quitapply", apply, "coopstatus", ActivityStatusEnum.PENDING.getStatus()).getLong("id");
        long last = save("htm_coophandle", "quitapply", apply, "coopstatus", ActivityStatusEnum.FINISHED.getStatus()).getLong("id");
        DynamicObject lastTask = CoopHandleRepository.getInstance().queryOne("", last);

        ICoopHandleService.getInstance().dealSubmit(lastTask);
        assertEquals(ActivityStatusEnum.PENDING.getStatus(), load("htm_quitapply", apply).getString("activitystatus"));

        save("htm_coophandle", "id", pending, "coopstatus", ActivityStatusEnum.TERMINATED.getStatus());
        ICoopHandleService.getInstance().dealSubmit(lastTask);
        // set with ActivityStatusBaseEnum.COMPLETED, read as ActivityStatusEnum.FINISHED
        assertEquals(ActivityStatusEnum.FINISHED.getStatus(), load("htm_quitapply", apply).getString("activitystatus"));
    }

    /** An apply whose coop tasks have activity instances of the given (taskstatus, isabandon) pairs; its id. */
    private static long applyWithTasks(Object... statusAbandon) {
        long apply = save("htm_quitapply", "quitstatus", "0").getLong("id");
        for (int i = 0; i < statusAbandon.length; i += 2) {
            long ins = save("hrcs_activityins", "taskstatus", statusAbandon[i], "isabandon", statusAbandon[i + 1]).getLong("id");
            save("htm_coophandle", "quitapply", apply, "activityins", ins);
        }
        return apply;
    }

    @Test
    void everyTaskStatusHasItsOwnNameInBothStatusCaches() {
        Map<String, String> summaryOf = new HashMap<>();
        Set<Object> exported = new HashSet<>();
        for (ActivityStatusBaseEnum status : ActivityStatusBaseEnum.values()) {
            long apply = applyWithTasks(status.getValue(), false);
            summaryOf.put(status.getValue(), IQuitHandleService.getInstance().getCoopSumStatusById(Collections.singletonList(apply)).get(apply));
            DynamicObject[] tasks = CoopHandleRepository.getInstance().query("", new QFilter[]{new QFilter("quitapply", "=", apply)});
            exported.add(IActivityHandleListService.getInstance()
                    .initExportData(tasks, Collections.emptyMap(), "activityins.taskstatus").get(0).get("activityins.taskstatus"));
        }
        assertEquals(5, new HashSet<>(summaryOf.values()).size());
        assertEquals(5, exported.size());
        assertFalse(summaryOf.containsValue(null) || exported.contains(null));

        // mixed statuses sum up as processing; an abandoned instance ("1" or true) is left out
        long mixed = applyWithTasks("30", false, "20", "0", "40", true);
        long done = applyWithTasks("30", "0", "20", "1");
        Map<Long, String> names = IQuitHandleService.getInstance().getCoopSumStatusById(Arrays.asList(mixed, done));
        assertEquals(summaryOf.get(ActivityStatusBaseEnum.PROCESSING.getValue()), names.get(mixed));
        assertEquals(summaryOf.get(ActivityStatusBaseEnum.COMPLETED.getValue()), names.get(done));
    }

    @Test
    void messageTemplateIsFilledFromTheBusinessRow() {
        long emp = save("hrpi_employee", "name", "Li Lei").getLong("id");
        long bill = save("htm_quitapply", "billno", "QA-7", "bb_em_tid", emp,
                "contractenddate", new GregorianCalendar(2026, 11, 1).getTime()).getLong("id");
        save("msg_template", "number", "htm_quit_notice", "msgentity", "htm_quitapply", "msgchannel", "msg",
                "msgtitle", "Resignation {billno}", "msgcontent", "{bb_em_tid.name} leaves on {contractenddate}.{nosuchfield}");

        MessageInfo info = MessageServiceHelper.buildMessageInfo(bill, "htm_quit_notice", Collections.singletonList(USER), "QA-7", null);
        MessageServiceHelper.sendMessage(info);
        DynamicObject sent = rows("standin_message").get(0);
        assertEquals("Resignation QA-7", sent.getString("title"));
        assertEquals("Li Lei leaves on 2026-12-01.", sent.getString("content"));
        assertEquals("htm_quitapply", sent.getString("entitynumber"));

        // no template: empty title and content, never null
        MessageInfo none = MessageServiceHelper.buildMessageInfo(bill, "htm_missing", Collections.singletonList(USER), "QA-7", null);
        assertEquals("", none.getMessageTitle().toString());
        assertEquals("", none.getMessageContent().toString());
    }

    @Test
    void certificatePrintFlagAndInfoAreKeptPerApplication() throws InterruptedException {
        IQuitCertifyCacheService cache = IQuitCertifyCacheService.getInstance();
        cache.setCacheByPrint(11L);
        cache.setPrintInfo(11L, "printed by HR");
        assertTrue(IQuitCertifyCacheService.getInstance().getIsPrintedCache(11L));
        assertFalse(cache.getIsPrintedCache(12L));
        assertNull(cache.getPrintInfo(12L));

        cache.removePrintedCache(11L);
        assertFalse(cache.getIsPrintedCache(11L));
        assertEquals("printed by HR", cache.getPrintInfo(11L));
        cache.removePrintInfo(11L);
        assertNull(cache.getPrintInfo(11L));

        cache.setCachePrintWithTime(12L, 1, TimeUnit.MILLISECONDS);
        Thread.sleep(20L);
        assertFalse(cache.getIsPrintedCache(12L));
    }

    /** A quit bill with the fields that confirming needs; its id. */
    private static long bill(String billno, String billStatus, String quitStatus, String confirmed, String endDate) {
        return save("htm_quitapplybasebill", "billno", billno, "billstatus", billStatus, "quitstatus", quitStatus, "isconfirmed", confirmed,
                "contractenddate", endDate, "affaction", 1L, "bb_a_org", 1L, "bb_a_manageadminorg", 1L).getLong("id");
    }

    @Test
    void effectJobActsOnTheWholeBillsItReadAndWritesThemBack() {
        long due = bill("QA-1", "C", "0", "1", "2020-01-01");
        bill("QA-2", "C", "0", "1", "2099-01-01");
        bill("QA-3", "C", "1", "1", "2020-01-01");
        // due too, but not confirmed: left to the rule engine, which has no rule here
        long unconfirmed = bill("QA-4", "D", "0", "0", "2020-01-01");
        IEffectQuitService.getInstance().excuteEffectQuit();

        List<DynamicObject> ops = rows("standin_oplog");
        assertEquals(1, ops.size());
        assertEquals("effect", ops.get(0).getString("opkey"));
        assertEquals(due, ops.get(0).getLong("pk"));
        assertEquals(4, rows("htm_quitapplybasebill").size());
        assertEquals("QA-4", load("htm_quitapply", unconfirmed).getString("billno"));
    }

    @Test
    void worktableOrgFilterKeepsTheChosenOrgsTheUserMayView() {
        for (long org = 1; org <= 3; org++) {
            save("htm_quitapply", "billno", "QA-" + org, "org", org);
        }
        FormViewStandIn view = new FormViewStandIn(new FormShowParameter());
        IWorkTableServiceHelper helper = IWorkTableServiceHelper.getInstance();
        assertNull(helper.getOrgFilter(view, "org", "orgs"));

        view.getPageCache().put("orgs", "1, 2");
        for (long org : new long[]{2L, 3L}) {
            save("perm_userperm", "user", USER, "app", "htm", "entity", "htm_quitapply", "permitem", "47150e89000000ac", "org", org);
        }
        QFilter filter = helper.getOrgFilter(view, "org", "orgs");
        DynamicObject[] bills = QuitApplyHelper.getInstance().query("billno", new QFilter[]{filter});
        assertEquals(1, bills.length);
        assertEquals("QA-2", bills[0].getString("billno"));
    }
}
