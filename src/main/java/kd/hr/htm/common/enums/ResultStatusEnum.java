package kd.hr.htm.common.enums;

/**
 * Outcome of one bill in a batch operation (e.g. making quits effective).
 */
public enum ResultStatusEnum {
    SUCCESS,
    ERROR
}
