// Stand-in for the platform's form operation: key, name, option and the view it runs on.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;
    private final IFormView view;
    private final OperateOption option;

    public FormOperate(String operateKey, String operateName, IFormView view, OperateOption option) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
        this.view = view;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }
}
