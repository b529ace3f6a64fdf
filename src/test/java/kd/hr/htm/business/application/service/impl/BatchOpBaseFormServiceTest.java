/*
 * Tests BatchOpBaseFormService through an anonymous subclass with fixed hook answers and a bare
 * form plugin. click runs callValidatorBeforeDoOperation for "terminate" on a list, bill or form
 * view and reports whether the click was cancelled, and ran reads the pk of each logged operation
 * to show which rows actually ran. Mixed results open a confirm form, and its close callback
 * reruns the operation on the passing rows. All-pass rows run at once, all-fail ones show an
 * error, and refreshAfterDoOperation refreshes only after success.
 */
package kd.hr.htm.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.application.service.IBatchOpFormService;
import standin.BillViewStandIn;
import standin.FormViewStandIn;
import standin.ListViewStandIn;

class BatchOpBaseFormServiceTest extends StoreTestBase {
    /**
     * The three abstract hooks return fixed values, so the tests drive the base class's own
     * validation, confirm and rerun flow.
     */
    private final IBatchOpFormService service = new BatchOpBaseFormService() {
        protected boolean handleValidateResultForSomeFail(OperationResult r, FormOperate o, int all, int fail, AbstractFormPlugin p) { return false; }
        protected List<HRExportHeadObject> createExcelHeadData(FormOperate o) { return null; }
        protected List<Map<String, Object>> createExcelExportData(OperationResult r, FormOperate o, AbstractFormPlugin p) { return null; }
    };
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };

    /** The user clicks the operation on the view; whether the click was cancelled. */
    private boolean click(FormViewStandIn view, String key, OperateOption option) {
        plugin.setView(view);
        // The operation key is passed in, while the service is told to act on "terminate"; a click
        // with key "other" must not be cancelled.
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(key, "Terminate", view, option));
        service.callValidatorBeforeDoOperation(args, "terminate", plugin);
        return args.isCancel();
    }

    private static FormShowParameter page() {
        FormShowParameter page = new FormShowParameter();
        page.setFormId("htm_quitapply");
        return page;
    }

    private static List<Object> ran() {
        return rows("standin_oplog").stream().map(r -> r.get("pk")).collect(Collectors.toList());
    }

    @Test
    void somePassingRowsAskForConfirmationAndRunAfterTheUserConfirms() {
        long a = save("htm_quitapply").getLong("id");
        long b = save("htm_quitapply").getLong("id");
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("htm_quitapply");
        // Rows a and b exist and 999 does not, so two rows pass and one fails: the click is
        // cancelled and htm_batchopconfirm opens with fitNum 2, noFitNum 1 and close action
        // "terminate", before anything runs.
        ListViewStandIn view = new ListViewStandIn(list, a, 999L, b);
        OperateOption option = OperateOption.create();
        option.setVariableValue("reason", "r1");
        assertTrue(click(view, "terminate", option));
        FormShowParameter confirm = view.getLastShownForm();
        assertEquals(Arrays.asList("htm_batchopconfirm", "terminate", 2, 1, true), Arrays.asList(confirm.getFormId(),
                confirm.getCloseCallBack().getActionId(), confirm.getCustomParam("fitNum"), confirm.getCustomParam("noFitNum"), ran().isEmpty()));
        // isconfirm false runs nothing; isconfirm true reruns the operation on a and b, in list
        // order.
        service.doOperationClosedCallBack(Collections.singletonMap("isconfirm", false), "terminate", plugin);
        assertTrue(ran().isEmpty());
        service.doOperationClosedCallBack(Collections.singletonMap("isconfirm", true), "terminate", plugin);
        assertEquals(Arrays.asList(a, b), ran());
        // The rerun keeps the original "reason" variable and adds returnData with the confirm data
        // as JSON; clicking with that option is not cancelled, so confirmation is not asked again.
        OperateOption rerun = view.getInvocations().get(0).option;
        assertEquals("r1{\"isconfirm\":true}", rerun.getVariableValue("reason", null) + rerun.getVariableValue("returnData", null));
        assertFalse(click(view, "terminate", rerun));
    }

    @Test
    void allPassingRowsRunAtOnceAllFailingOnesShowTheErrorAndOtherKeysPass() {
        long a = save("htm_quitapply").getLong("id");
        assertFalse(click(new BillViewStandIn(page(), a), "other", OperateOption.create()));
        // A single passing row cancels the click yet still runs the operation on a.
        assertTrue(click(new BillViewStandIn(page(), a), "terminate", OperateOption.create()));
        assertEquals(Arrays.asList(a), ran());
        FormViewStandIn form = new FormViewStandIn(page());
        // Id 998 has no row, so the only row fails: nothing runs, no operation is invoked and one
        // error notification is shown.
        form.getFormShowParameter().setCustomParam("id", 998L);
        click(form, "terminate", OperateOption.create());
        assertEquals(Arrays.asList(1, true, 1), Arrays.asList(ran().size(), form.getInvocations().isEmpty(), form.getErrorNotifications().size()));
    }

    @Test
    void theViewIsRefreshedOnlyAfterASuccessfulOperation() {
        FormViewStandIn view = new FormViewStandIn(page());
        plugin.setView(view);
        OperationResult result = new OperationResult();
        // Trace: the first call gets the new result and then it is set unsuccessful, the second
        // gets null and then the result is set successful, and the third gets that successful
        // result; one refresh in all means only the third call refreshed.
        for (OperationResult r : new OperationResult[]{result, null, result}) {
            service.refreshAfterDoOperation(new AfterDoOperationEventArgs(null, r), plugin);
            result.setSuccess(r == null);
        }
        assertEquals(Arrays.asList("refresh"), view.getInvocations().stream().map(i -> i.operateKey).collect(Collectors.toList()));
    }
}
