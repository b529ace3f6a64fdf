package kd.sdk.hr.htm.business.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

/**
 * Event args of IStaffQuitExtPlugin.afterBuildStaffUseParam: the built staff use parameter, which a
 * plugin may change, and the quit application it was built from.
 */
public class StaffQuitAfterBuildStaffUseParamEventArgs {
    private final StaffUseInParam staffUseInParam;
    private final DynamicObject quitApply;

    public StaffQuitAfterBuildStaffUseParamEventArgs(StaffUseInParam staffUseInParam, DynamicObject quitApply) {
        this.staffUseInParam = staffUseInParam;
        this.quitApply = quitApply;
    }

    public StaffUseInParam getStaffUseInParam() {
        return staffUseInParam;
    }

    public DynamicObject getQuitApply() {
        return quitApply;
    }
}
