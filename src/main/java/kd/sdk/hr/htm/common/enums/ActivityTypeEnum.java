/*
 * Describes the two kinds of quit activity and maps a type code ("coop" or "interview") to its
 * handle page, three message template numbers and two status field names. The static block indexes
 * every constant by type code in TYPE_CACHE when the class loads. The instance getters read a
 * constant's own fields, while the static getters take a raw code, resolve it through TYPE_CACHE
 * and give null when it is not found.
 */
package kd.sdk.hr.htm.common.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Kinds of quit activities: cooperation (handover) and interview. Each names its handle page, its
 * message templates (trigger, transfer, reject), the status field of its own record and the status
 * field it drives on the quit application.
 */
public enum ActivityTypeEnum {
    /**
     * For COOP the record's status field (coopstatus) and the application field it drives
     * (activitystatus) differ, while INTERVIEW uses interviewstatus for both, so callers must not
     * assume the two names match.
     */
    COOP("coop", "htm_coophandle", "htm_coop_trigger", "htm_coop_transfer", "htm_coop_reject",
            "coopstatus", "activitystatus"),
    INTERVIEW("interview", "htm_interviewhandle", "htm_interview_trigger", "htm_interview_transfer",
            "htm_interview_reject", "interviewstatus", "interviewstatus");

    /**
     * Filled once from values() and wrapped unmodifiable, so the set of codes can't change at run
     * time; HashMap.get gives null for an unlisted or null code, which the static getters pass on.
     */
    public static final Map<String, ActivityTypeEnum> TYPE_CACHE;

    static {
        // A capacity of 4 with the default load factor of 0.75 allows 3 entries before a resize,
        // enough for the two constants.
        Map<String, ActivityTypeEnum> map = new HashMap<>(4);
        for (ActivityTypeEnum item : values()) {
            map.put(item.type, item);
        }
        TYPE_CACHE = Collections.unmodifiableMap(map);
    }

    private final String type;
    private final String page;
    private final String msgTemplateNumber;
    private final String transferTemplateNum;
    private final String rejectTemplateNum;
    private final String statusNumber;
    private final String applyStatusNumber;

    ActivityTypeEnum(String type, String page, String msgTemplateNumber, String transferTemplateNum,
            String rejectTemplateNum, String statusNumber, String applyStatusNumber) {
        this.type = type;
        this.page = page;
        this.msgTemplateNumber = msgTemplateNumber;
        this.transferTemplateNum = transferTemplateNum;
        this.rejectTemplateNum = rejectTemplateNum;
        this.statusNumber = statusNumber;
        this.applyStatusNumber = applyStatusNumber;
    }

    public String getType() {
        return type;
    }

    public String getPage() {
        return page;
    }

    public String getMsgTemplateNumber() {
        return msgTemplateNumber;
    }

    /**
     * The static lookups below give null for a type that is not listed.
     */
    public static String getTransferTemplateNum(String type) {
        // Example: getTransferTemplateNum("coop") gives "htm_coop_transfer",
        // getTransferTemplateNum("hrcs") gives null.
        ActivityTypeEnum item = TYPE_CACHE.get(type);
        return item == null ? null : item.transferTemplateNum;
    }

    public static String getRejectTemplateNum(String type) {
        ActivityTypeEnum item = TYPE_CACHE.get(type);
        return item == null ? null : item.rejectTemplateNum;
    }

    public static String getStatusNumber(String type) {
        ActivityTypeEnum item = TYPE_CACHE.get(type);
        return item == null ? null : item.statusNumber;
    }

    public static String getApplyStatusNumber(String type) {
        ActivityTypeEnum item = TYPE_CACHE.get(type);
        return item == null ? null : item.applyStatusNumber;
    }
}
