package kd.sdk.hr.htm.business.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Event args of IActivityExtPlugin.onSendActivityMessage: the values of the trigger event, and the
 * id of the bill a plugin bound to the task as the result; it stays 0 when no plugin sets it.
 */
public class ActivityOnSendActivityMessageEventArgs extends ActivityOnTriggerTrdActivityEventArgs {
    private long result;

    public ActivityOnSendActivityMessageEventArgs(DynamicObject quitApply, Long activityId, Long instanceId, int sla) {
        super(quitApply, activityId, instanceId, sla);
    }

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }
}
