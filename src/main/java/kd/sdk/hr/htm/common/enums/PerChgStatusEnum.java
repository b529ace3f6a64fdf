package kd.sdk.hr.htm.common.enums;

/**
 * Result of the cross-transaction (personnel change) check of a quit application.
 */
public enum PerChgStatusEnum {
    SUCCESS("success"),
    WARNING("warning"),
    ERROR("error");

    private final String status;

    PerChgStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
