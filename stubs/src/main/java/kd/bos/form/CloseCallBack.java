// Stand-in for the platform's close callback: the action id under which the plug-in is called back when a shown form closes.
package kd.bos.form;

public class CloseCallBack {
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
