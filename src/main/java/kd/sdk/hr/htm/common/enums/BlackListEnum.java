package kd.sdk.hr.htm.common.enums;

/**
 * Values written into a blacklist record made at quit effect: issysperson ("in the system": yes)
 * and datasource (source: quit effect).
 */
public enum BlackListEnum {
    INSYSTEM("1"),
    RESIGNATION_EFFECTIVE("2");

    private final String value;

    BlackListEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
