/*
 * Builds Dates for the start and the end of the current day in the default time zone by setting
 * the time fields of a Calendar that holds now.
 */
package cn.calnelor.baselibrary.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Today at 00:00:00.
     */
    public static Date getStartTime() {
        return today(0, 0, 0, 0);
    }

    /**
     * Today at 23:59:59.
     */
    public static Date getNowEndTime() {
        return today(23, 59, 59, 999);
    }

    /**
     * Only time-of-day fields change, so the date stays today's. For example, today(23, 59, 59,
     * 999) is one millisecond before the next midnight.
     */
    private static Date today(int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
