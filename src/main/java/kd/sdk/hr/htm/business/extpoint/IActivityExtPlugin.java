package kd.sdk.hr.htm.business.extpoint;

import kd.sdk.hr.htm.business.args.ActivityOnSendActivityMessageEventArgs;
import kd.sdk.hr.htm.business.args.ActivityOnTriggerTrdActivityEventArgs;

/**
 * Extension point called when an hrcs activity task is triggered for a quit application: before a
 * third-party activity is triggered and before the activity message is sent. Plugins answer by
 * changing the event args.
 */
public interface IActivityExtPlugin {

    default void onTriggerTrdActivity(ActivityOnTriggerTrdActivityEventArgs args) {
    }

    /**
     * A plugin that binds the task to a bill of its own reports the bill id through
     * args.setResult.
     */
    default void onSendActivityMessage(ActivityOnSendActivityMessageEventArgs args) {
    }
}
