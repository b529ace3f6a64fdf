// Stand-in for the platform's staffing reply: a success flag and a payload, as the API reply holds them.
package kd.hr.hbp.common.model.org.staff;

import kd.hr.hbp.common.api.HrApiResponse;

public class StaffResponse<T> extends HrApiResponse<T> {

    public StaffResponse(boolean success, T data) {
        super(success, data);
    }
}
