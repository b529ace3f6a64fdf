package kd.hr.htm.common.enums;

/**
 * Overall status of a group of quit activities.
 */
public enum TotalActivityStatusEnum {
    TERMINATED,
    FINISHED,
    UNFINISHED
}
