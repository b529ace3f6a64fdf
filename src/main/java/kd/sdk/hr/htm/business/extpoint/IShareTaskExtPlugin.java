package kd.sdk.hr.htm.business.extpoint;

import kd.sdk.hr.htm.business.args.ShareTaskOnDealShareTaskEventArgs;

/**
 * Extension point for the shared-service tasks of quit applications, e.g. breaking them up when an
 * application is revoked or terminated.
 */
public interface IShareTaskExtPlugin {

    default void onDealShareTask(ShareTaskOnDealShareTaskEventArgs args) {
    }
}
