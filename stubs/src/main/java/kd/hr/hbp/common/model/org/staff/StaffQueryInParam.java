// Stand-in for the platform's staffing query entry: the employee, org and job whose headcount use is asked.
package kd.hr.hbp.common.model.org.staff;

import java.util.Date;

public class StaffQueryInParam {

    private boolean update;
    private Long employeeId;
    private Long empposorgrelId;
    private Long orgTeamId;
    private Long jobId;
    private Long jobLevelId;
    private Long laborRelTypeId;
    private Date effDate;

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    @Override
    public String toString() {
        return "StaffQueryInParam{update=" + update + ", employeeId=" + employeeId + ", empposorgrelId=" + empposorgrelId
                + ", orgTeamId=" + orgTeamId + ", jobId=" + jobId + ", jobLevelId=" + jobLevelId
                + ", laborRelTypeId=" + laborRelTypeId + ", effDate=" + effDate + "}";
    }
}
