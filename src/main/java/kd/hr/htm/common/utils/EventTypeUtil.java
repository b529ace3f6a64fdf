package kd.hr.htm.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * Names of to-do calendar event types. Each name is a format pattern that takes the number of bills
 * of that type on a day.
 */
public class EventTypeUtil {

    private EventTypeUtil() {
    }

    /**
     * The pattern of an event type value ("0" to "3", "5"); an unknown value gives just the count.
     */
    public static String getNameByValue(String eventTypeValue) {
        String value = eventTypeValue == null ? "" : eventTypeValue;
        switch (value) {
            case "0":
                return ResManager.loadKDString("待离职%d人", "EventTypeUtil_0", "hr-htm-common");
            case "1":
                return ResManager.loadKDString("已离职%d人", "EventTypeUtil_1", "hr-htm-common");
            case "2":
                return ResManager.loadKDString("协作待办%d条", "EventTypeUtil_2", "hr-htm-common");
            case "3":
                return ResManager.loadKDString("离职面谈%d条", "EventTypeUtil_3", "hr-htm-common");
            case "5":
                return ResManager.loadKDString("离职日期到期%d人", "EventTypeUtil_5", "hr-htm-common");
            default:
                return "%d";
        }
    }
}
