package kd.sdk.hr.htm.business.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Event args of IActivityExtPlugin.onTriggerTrdActivity: the quit application, the activity, the
 * hrcs task instance and its SLA in hours.
 */
public class ActivityOnTriggerTrdActivityEventArgs {
    private final DynamicObject quitApply;
    private final Long activityId;
    private final Long instanceId;
    private final int sla;

    public ActivityOnTriggerTrdActivityEventArgs(DynamicObject quitApply, Long activityId, Long instanceId, int sla) {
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
}
