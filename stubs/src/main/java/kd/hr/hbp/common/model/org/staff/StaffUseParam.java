// Stand-in for the platform's staffing request: the list of staffing-use entries sent to the org app.
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffUseParam {

    private List<StaffUseInParam> staffUseInParamList = new ArrayList<>();

    public List<StaffUseInParam> getStaffUseInParamList() {
        return staffUseInParamList;
    }

    public void setStaffUseInParamList(List<StaffUseInParam> staffUseInParamList) {
        this.staffUseInParamList = staffUseInParamList;
    }

    @Override
    public String toString() {
        return "StaffUseParam{staffUseInParamList=" + staffUseInParamList + "}";
    }
}
