package kd.hr.htm.common.enums;

/**
 * Type of a to-do calendar event (eventtype), with the list form the calendar links to.
 */
public enum EventTypeEnum {
    APPLY_QUIT("0", "htm_quitapply"),
    EFFECT_QUIT("1", "htm_quitapply"),
    ACTIVITY_COOP("2", "htm_coophandle"),
    ACTIVITY_INTERVIEW("3", "htm_interviewhandle");

    private final String value;
    private final String listFormId;

    EventTypeEnum(String value, String listFormId) {
        this.value = value;
        this.listFormId = listFormId;
    }

    public String getValue() {
        return value;
    }

    public String getListFormId() {
        return listFormId;
    }

    /**
     * Null for a value that is not listed.
     */
    public static EventTypeEnum getEventTypeByValue(String value) {
        for (EventTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
