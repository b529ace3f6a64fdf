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

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public Long getEmployeeId() {
        return employeeId;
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

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobLevelId() {
        return jobLevelId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public Long getLaborRelTypeId() {
        return laborRelTypeId;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public Date getEffDate() {
        return effDate;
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
