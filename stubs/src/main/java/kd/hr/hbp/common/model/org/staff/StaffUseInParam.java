// Stand-in for the platform's staffing-use entry: who, where and when a bill takes or frees headcount.
package kd.hr.hbp.common.model.org.staff;

import java.util.Date;

public class StaffUseInParam {

    private Long employeeId;
    private Long empposorgrelId;
    private Long positionId;
    private Long orgTeamId;
    private Long jobId;
    private Long jobLevelId;
    private Long laborRelTypeId;
    private Long bizBillId;
    private Date effDate;
    private String changeEventNumber;
    private Boolean beforeChange;
    private boolean update;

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

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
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

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public String getChangeEventNumber() {
        return changeEventNumber;
    }

    public void setChangeEventNumber(String changeEventNumber) {
        this.changeEventNumber = changeEventNumber;
    }

    public Boolean getBeforeChange() {
        return beforeChange;
    }

    public void setBeforeChange(Boolean beforeChange) {
        this.beforeChange = beforeChange;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return "StaffUseInParam{employeeId=" + employeeId + ", empposorgrelId=" + empposorgrelId
                + ", positionId=" + positionId + ", orgTeamId=" + orgTeamId + ", jobId=" + jobId
                + ", jobLevelId=" + jobLevelId + ", laborRelTypeId=" + laborRelTypeId + ", bizBillId=" + bizBillId
                + ", effDate=" + effDate + ", changeEventNumber=" + changeEventNumber
                + ", beforeChange=" + beforeChange + ", update=" + update + "}";
    }
}
