package kd.hr.htm.common.enums;

/**
 * Way a quit application is submitted. The module only passes it along as a parameter type.
 */
public enum QuitApplySubmitTypeEnum {
}
