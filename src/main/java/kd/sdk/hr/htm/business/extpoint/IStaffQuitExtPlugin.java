package kd.sdk.hr.htm.business.extpoint;

import kd.sdk.hr.htm.business.args.StaffQuitAfterBuildStaffUseParamEventArgs;

/**
 * Extension point for the staffing use of a quit: a plugin may change the built staff use
 * parameter in place.
 */
public interface IStaffQuitExtPlugin {

    default void afterBuildStaffUseParam(StaffQuitAfterBuildStaffUseParamEventArgs args) {
    }
}
