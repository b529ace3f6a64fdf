// Stand-in for the platform's staffing query answer for one entry (opaque to the module).
package kd.hr.hbp.common.model.org.staff;

public class StaffQueryOutParam {
}
