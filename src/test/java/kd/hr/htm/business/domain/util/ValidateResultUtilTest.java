/*
 * Tests how ValidateResultUtil.showValidateErrorMessage reports an OperationResult on a form view.
 * The helper builds a result whose errors all share one level, runs it through a submit
 * FormOperate on a FormViewStandIn, and sums up what the view showed. Each case then comes back as
 * one string that compares easily.
 */
package kd.hr.htm.business.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import standin.FormViewStandIn;

class ValidateResultUtilTest {

    /** Results shown, tips and errors. */
    private static String shown(boolean needAssign, ErrorLevel level, String... messages) {
        OperationResult result = new OperationResult();
        result.setNeedWfAssignPersons(needAssign);
        for (String message : messages) {
            result.addErrorInfo(new OperateErrorInfo("e", level, 1L, message));
        }
        FormViewStandIn view = new FormViewStandIn(new FormShowParameter());
        ValidateResultUtil.showValidateErrorMessage(result, new FormOperate("submit", "Submit", view, null));
        // The text reads as the count of whole results shown, then tip texts, then error texts: "0
        // [] [reason]" means no result dialog, no tip and one error notification.
        return view.getShownResults().size() + " " + view.getTipNotifications() + " " + view.getErrorNotifications();
    }

    @Test
    void oneSharedReasonIsNotifiedAndMixedOrNoReasonsShowTheWholeResult() {
        // In order: no errors, and two errors with different reasons, each show the whole result.
        // Errors whose messages share "reason" give one error notification. A warning becomes a
        // tip. A pending participant assignment gives a fixed prompt even when the message is
        // null.
        assertEquals(Arrays.asList("1 [] []", "1 [] []", "0 [] [reason]", "0 [reason] []", "0 [] [请先指定参与人。]"),
                Arrays.asList(shown(false, ErrorLevel.Error), shown(false, ErrorLevel.Error, "Q1 reason", "Q2 other"),
                        shown(false, ErrorLevel.Error, "Q1 reason x", "Q2 reason"), shown(false, ErrorLevel.Warning, "Q1 reason"),
                        shown(true, ErrorLevel.Error, (String) null)));
    }
}
