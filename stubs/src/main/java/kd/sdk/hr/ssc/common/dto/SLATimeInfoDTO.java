// Stand-in for the shared-service SLA info of a task: the task id and when its SLA clock started.
package kd.sdk.hr.ssc.common.dto;

import java.util.Date;

public class SLATimeInfoDTO {

    private final Long taskId;
    private final Date createTime;

    public SLATimeInfoDTO(Long taskId, Date createTime) {
        this.taskId = taskId;
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "SLATimeInfoDTO{taskId=" + taskId + ", createTime=" + createTime + "}";
    }
}
