package kd.hr.htm.common.enums;

/**
 * How the employee's quit application page opens: a new application, an existing one to view, or
 * not at all.
 */
public enum PageStatusEnum {
    NEW("new"),
    VIEW("view"),
    PROHIBIT("prohibit");

    private final String value;

    PageStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
