package kd.sdk.hr.htm.common.enums;

/**
 * Outcome of validating several selected activity rows: all passed, every failure of one kind, or
 * failures of several kinds.
 */
public enum MultSelectValidateResultEnum {
    SUCCESS("success"),
    ALLSAMEFAIL("allsamefail"),
    PARTFAIL("partfail");

    private final String result;

    MultSelectValidateResultEnum(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
