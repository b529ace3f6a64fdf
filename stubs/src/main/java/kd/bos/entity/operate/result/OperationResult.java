// Stand-in for the platform's operation result: success flag, message, success pks, bill numbers and errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * Errors added while running and the validators' errors stay apart until getAllErrorInfo joins
 * them, running errors first; success starts false and this class never sets it from the errors,
 * so callers set it.
 */
public class OperationResult {
    private boolean success;
    private String message;
    private boolean needWfAssignPersons;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new HashMap<>();
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isNeedWfAssignPersons() {
        return needWfAssignPersons;
    }

    public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
        this.needWfAssignPersons = needWfAssignPersons;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    /** Adds an error found while the operation ran (not by a validator). */
    public void addErrorInfo(OperateErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** Errors found while running, then those of every validator. */
    public List<OperateErrorInfo> getAllErrorInfo() {
        List<OperateErrorInfo> all = new ArrayList<>(errorInfos);
        for (ValidateResult result : validateResult.getValidateErrors()) {
            all.addAll(result.getAllErrorInfo());
        }
        return all;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<IOperateInfo>(getAllErrorInfo());
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", successPkIds=" + successPkIds
            + ", errors=" + getAllErrorInfo() + "}";
    }
}
