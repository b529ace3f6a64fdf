/*
 * Chooses how a form shows an operation result. The full result dialog appears when there are no
 * messages or when they differ. Otherwise a single notification carries the shared message, with a
 * special prompt when workflow participants must be assigned.
 */
package kd.hr.htm.business.domain.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class ValidateResultUtil {

    public static void showValidateErrorMessage(OperationResult operationResult, FormOperate operate) {
        IFormView formView = operate.getView();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // 没有错误提示信息时直接显示操作结果
        if (CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
            formView.showOperationResult(operationResult, operate.getOperateName().getLocaleValue());
        }
        else {
            String firstMessage = allErrorOrValidateInfo.get(0).getMessage();
            // Messages are compared by their second space-separated token. For example, "A reason
            // x" and "B reason y" both reduce to "reason" and count as the same, while a message
            // without a space is compared whole.
            String firstErrorMsg = HRStringUtils.isNotEmpty(firstMessage) && firstMessage.contains(" ") ?
                firstMessage.split(" ")[1] : firstMessage;
            // 判定是否存在不同的提示
            boolean isExistsDifferentError = allErrorOrValidateInfo.stream().map(
                errorInfo -> HRStringUtils.isNotEmpty(errorInfo.getMessage()) &&
                    errorInfo.getMessage().contains(" ") ? errorInfo.getMessage().split(" ")[1]
                    : errorInfo.getMessage()).anyMatch(errorMsg -> !HRStringUtils.equals(errorMsg, firstErrorMsg));
            if (isExistsDifferentError) {
                formView.showOperationResult(operationResult, operate.getOperateName().getLocaleValue());
            }
            else if (HRStringUtils.isEmpty(firstErrorMsg) && operationResult.isNeedWfAssignPersons()) {
                formView.showErrorNotification(
                    ResManager.loadKDString("请先指定参与人。", "ValidateResultUtil_0", "hr-htm-business"));
            }
            else if (ErrorLevel.Error.equals(((OperateErrorInfo) allErrorOrValidateInfo.get(0)).getLevel())) {
                formView.showErrorNotification(firstErrorMsg);
            }
            else {
                formView.showTipNotification(firstErrorMsg);
            }
        }
    }
}
