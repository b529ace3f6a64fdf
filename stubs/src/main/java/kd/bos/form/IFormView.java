// Stand-in for the platform's form view: the calls a form service makes on the page it serves.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showForm(FormShowParameter parameter);

    void showOperationResult(OperationResult result, String operateName);

    void showErrorNotification(String message);

    void showTipNotification(String message);
}
