// Stand-in for the HR platform's personnel-change sync statuses: the failures reported when other apps refuse a quit.
package kd.sdk.hr.hpfs.common.enums;

public enum PerChgStatusEnum {

    SYNC_SIGN_F("同步合同签订失败。"),
    SYNC_MAN_BILL_F("同步人事业务单据失败。");

    private final String desc;

    PerChgStatusEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
