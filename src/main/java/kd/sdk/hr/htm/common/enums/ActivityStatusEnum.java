package kd.sdk.hr.htm.common.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Status of a cooperation or interview record and of the activity/interview status of a quit
 * application. It shares its codes with ActivityStatusBaseEnum (pending = processing, finished =
 * completed), so STATUS_CACHE resolves every task status code. The value is the display name.
 */
public enum ActivityStatusEnum {
    TOASSIGN("10", "待分配"),
    PENDING("20", "待处理"),
    FINISHED("30", "已完成"),
    TERMINATED("40", "已终止"),
    SUSPENDED("50", "已暂停");

    public static final Map<String, ActivityStatusEnum> STATUS_CACHE;

    static {
        Map<String, ActivityStatusEnum> map = new HashMap<>(8);
        for (ActivityStatusEnum item : values()) {
            map.put(item.status, item);
        }
        STATUS_CACHE = Collections.unmodifiableMap(map);
    }

    private final String status;
    private final String value;

    ActivityStatusEnum(String status, String value) {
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
