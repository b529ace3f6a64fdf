package kd.hr.htm.common.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Display of an activity task status (activityins.taskstatus), used for the summary status of the
 * activities of a quit application. The status is the task status code (as in
 * ActivityStatusBaseEnum), the value the display name; STATUS_CACHE resolves every task status code.
 */
public enum ActivityStatusStyleEnum {
    TOASSIGN("10", "待分配"),
    PROCESSING("20", "处理中"),
    COMPLETED("30", "已办结"),
    TERMINATED("40", "已终止"),
    SUSPENDED("50", "已暂停");

    public static final Map<String, ActivityStatusStyleEnum> STATUS_CACHE;

    static {
        Map<String, ActivityStatusStyleEnum> map = new HashMap<>(8);
        for (ActivityStatusStyleEnum item : values()) {
            map.put(item.status, item);
        }
        STATUS_CACHE = Collections.unmodifiableMap(map);
    }

    private final String status;
    private final String value;

    ActivityStatusStyleEnum(String status, String value) {
        this.status = status;
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }
}
