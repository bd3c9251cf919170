/*
 * Calendar date helpers; isPastDay builds the start of today in the default time zone and compares
 * the given instant against it.
 */
package cyvora.com.stacktips.view.utils;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * True for a date before today's midnight, so any time of today is not past.
     */
    public static boolean isPastDay(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return date.before(today.getTime());
    }
}
