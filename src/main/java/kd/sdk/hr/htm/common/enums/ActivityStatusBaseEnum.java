package kd.sdk.hr.htm.common.enums;

/**
 * Task status of an activity instance (activityins.taskstatus). The value is the stored code; the
 * same codes are used by ActivityStatusEnum and ActivityStatusStyleEnum.
 */
public enum ActivityStatusBaseEnum {
    TOASSIGN("10"),
    PROCESSING("20"),
    COMPLETED("30"),
    TERMINATED("40"),
    SUSPENDED("50");

    private final String value;

    ActivityStatusBaseEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
