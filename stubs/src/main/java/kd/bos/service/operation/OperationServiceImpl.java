// Stand-in for the platform's local operation service: runs an operation by pks like OperationServiceHelper.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, pks, option);
    }
}
