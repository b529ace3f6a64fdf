// Stand-in for the platform's field-aware date formatter: shows date-time fields as yyyy-MM-dd HH:mm.
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {

    /** The date as that entity field shows it; every field here is a date-time field. "" for null. */
    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return date == null ? "" : HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm");
    }
}
