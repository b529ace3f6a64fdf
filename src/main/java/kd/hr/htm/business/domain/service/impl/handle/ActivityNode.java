/*
 * An immutable summary of one group of quit activities, built for the coop and interview nodes of
 * the handling check. The constructor fixes the overall status and the counts once, and the rest
 * are plain getters. Terminated takes precedence over finished, and in both cases the counts stay
 * 0 and the activity list may be null.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.List;
import java.util.Map;

import kd.hr.htm.common.enums.TotalActivityStatusEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;

public class ActivityNode {
    private static final String STATUS = "status";
    private String number;
    private String name;
    private TotalActivityStatusEnum status;
    /**
     * These zero defaults remain for terminated and finished nodes, because initValue returns
     * before counting.
     */
    private Integer totalCount = 0;
    private Integer pendingCount = 0;
    private List<Map<String, Object>> activityList;

    public ActivityNode(String number, String name, boolean isTermed, boolean isFinished,
        List<Map<String, Object>> activityList) {
        this.number = number;
        this.name = name;
        this.activityList = activityList;
        initValue(isTermed, isFinished);
    }

    private void initValue(boolean isTermed, boolean isFinished) {
        if (isTermed) {
            this.status = TotalActivityStatusEnum.TERMINATED;
            return;
        }
        if (isFinished) {
            this.status = TotalActivityStatusEnum.FINISHED;
            return;
        }
        // Reached only for unfinished nodes, so the list must be non-null here. For example,
        // statuses [completed, X, null] give a total of 3 and a pending count of 2, because any
        // value other than the COMPLETED value counts as pending.
        this.totalCount = activityList.size();
        activityList.stream().forEach(activity -> {
            String activityStatus = (String)activity.get(STATUS);
            if (!ActivityStatusBaseEnum.COMPLETED.getValue().equals(activityStatus)) {
                this.pendingCount++;
            }
        });
        this.status = TotalActivityStatusEnum.UNFINISHED;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public TotalActivityStatusEnum getStatus() {
        return status;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPendingCount() {
        return pendingCount;
    }

    public List<Map<String, Object>> getActivityList() {
        return activityList;
    }
}
