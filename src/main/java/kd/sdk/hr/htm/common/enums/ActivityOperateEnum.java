package kd.sdk.hr.htm.common.enums;

/**
 * Batch operations on activity tasks offered by the activity lists; the operate is the operation
 * key the list passes on.
 */
public enum ActivityOperateEnum {
    REJECT("donothing_reject"),
    TRANSFER("donothing_transfer");

    private final String operate;

    ActivityOperateEnum(String operate) {
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }
}
