package kd.hr.htm.common.enums;

/**
 * Yes/no codes of the module; WAIT is the third state of the sync result (synresult) of a quit
 * application that is not yet synchronised.
 */
public enum YesNo {
    YES("1"),
    NO("0"),
    WAIT("2");

    private final String value;

    YesNo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
