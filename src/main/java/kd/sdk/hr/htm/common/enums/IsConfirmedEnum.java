package kd.sdk.hr.htm.common.enums;

/**
 * Whether the quit date of an application is confirmed by hand (isconfirmed): confirmed bills take
 * effect manually, not-confirmed bills through the rule engine, confirming bills wait for it.
 */
public enum IsConfirmedEnum {
    NOTCONFIRMED("0"),
    CONFIRMED("1"),
    CONFIRMING("2");

    private final String status;

    IsConfirmedEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
