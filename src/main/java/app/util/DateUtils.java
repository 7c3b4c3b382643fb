/*
 * Two stateless date helpers: one formats the current moment in the default time zone, and the
 * other asks GregorianCalendar for a month's length.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtils {
    /**
     * @return the current local time in the given SimpleDateFormat pattern
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * @param month 1-12
     * @return the number of days in that month of the solar calendar
     */
    public static int getMaxDay(int year, int month) {
        // Calendar months start at 0, hence month - 1; getMaxDay(2024, 2) gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
