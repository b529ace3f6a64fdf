package kd.sdk.hr.htm.business.args;

import java.util.List;

/**
 * Event args of IShareTaskExtPlugin.onDealShareTask: the operation on the shared tasks (e.g.
 * "breakup"), a free parameter and the quit application ids.
 */
public class ShareTaskOnDealShareTaskEventArgs {
    private final String operation;
    private final String param;
    private final List<Long> billIds;

    public ShareTaskOnDealShareTaskEventArgs(String operation, String param, List<Long> billIds) {
        this.operation = operation;
        this.param = param;
        this.billIds = billIds;
    }

    public String getOperation() {
        return operation;
    }

    public String getParam() {
        return param;
    }

    public List<Long> getBillIds() {
        return billIds;
    }
}
