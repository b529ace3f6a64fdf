/*
 * Truncates a date to the start of its day, dropping the time of day.
 */
package kd.hr.htm.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for quit dates.
 */
public class QuitDateUtils {

    private QuitDateUtils() {
    }

    /**
     * The same day at 00:00:00.000; null stays null.
     */
    public static Date setDateZero(Date date) {
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone, so the result is midnight in that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
