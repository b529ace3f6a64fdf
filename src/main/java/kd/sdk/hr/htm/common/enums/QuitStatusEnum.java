package kd.sdk.hr.htm.common.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Quit status of a quit application (quitstatus). The status is the stored code, the value the
 * display name.
 */
public enum QuitStatusEnum {
    PENDING("0", "待离职"),
    RESIGNED("1", "已离职"),
    TERMINATED("2", "已终止");

    public static final Map<String, QuitStatusEnum> STATUS_CACHE;

    static {
        Map<String, QuitStatusEnum> map = new HashMap<>(4);
        for (QuitStatusEnum item : values()) {
            map.put(item.status, item);
        }
        STATUS_CACHE = Collections.unmodifiableMap(map);
    }

    private final String status;
    private final String value;

    QuitStatusEnum(String status, String value) {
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
