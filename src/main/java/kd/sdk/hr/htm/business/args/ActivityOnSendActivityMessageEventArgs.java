package kd.sdk.hr.htm.business.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Event args of IActivityExtPlugin.onSendActivityMessage. The result is the id of the bill a plugin
 * bound to the task; it stays 0 when no plugin sets it.
 */
public class ActivityOnSendActivityMessageEventArgs {
    private final DynamicObject quitApply;
    private final Long activityId;
    private final Long instanceId;
    private final int sla;
    private long result;

    public ActivityOnSendActivityMessageEventArgs(DynamicObject quitApply, Long activityId, Long instanceId, int sla) {
        this.quitApply = quitApply;
        this.activityId = activityId;
        this.instanceId = instanceId;
        this.sla = sla;
    }

    public DynamicObject getQuitApply() {
        return quitApply;
    }

    public Long getActivityId() {
        return activityId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public int getSla() {
        return sla;
    }

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }
}
