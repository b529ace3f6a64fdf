// Stand-in for a platform form page: page cache, show parameter, invoked operations, shown forms and notifications in lists.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A plain form view (no bill model). invokeOperation runs the operation through OperationServiceHelper on
 * the view's entity and pks (here: the custom param "id" of the form) and records it. ListViewStandIn and
 * BillViewStandIn take the pks from the selected rows or the bill.
 */
public class FormViewStandIn implements IFormView {
    /** One invokeOperation call: key and option. */
    public static class Invocation {
        public final String operateKey;
        public final OperateOption option;

        Invocation(String operateKey, OperateOption option) {
            this.operateKey = operateKey;
            this.option = option;
        }
    }

    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        public void put(String key, String value) {
            cache.put(key, value);
        }

        public String get(String key) {
            return cache.get(key);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final FormShowParameter showParameter;
    private final List<Invocation> invocations = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<OperationResult> shownResults = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();

    public FormViewStandIn(FormShowParameter showParameter) {
        this.showParameter = showParameter;
    }

    /** The entity the view's operations run on. */
    protected String entityNumber() {
        return showParameter.getFormId();
    }

    /** The pks the view's operations run on. */
    protected Object[] pks() {
        return new Object[] {showParameter.getCustomParam("id")};
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public IDataModel getModel() {
        return null;
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, entityNumber(), pks(), option);
        invocations.add(new Invocation(operateKey, option));
        return result;
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void showOperationResult(OperationResult result, String operateName) {
        shownResults.add(result);
    }

    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<Invocation> getInvocations() {
        return invocations;
    }

    /** The last form shown, or null. */
    public FormShowParameter getLastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    public List<OperationResult> getShownResults() {
        return shownResults;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }
}
