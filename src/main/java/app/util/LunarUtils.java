/*
 * Converts between solar and lunar dates and names lunar months, days and years. Both conversions
 * count days from BASE_MILLIS. solarToLunar walks forward through whole lunar years and then
 * months, subtracting their lengths. lunarToSolar adds the same lengths up and turns the total
 * back into a date. Every length comes from LUNAR_INFO through getLunarMonthDays, getLeapMonth and
 * getLunarYearDays, so the lunar year must lie within the table's range or the array read throws.
 */
package app.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Chinese lunar calendar for the lunar years 1900 to 2050, converted both ways with the solar
 * calendar. A leap month is held as its month number plus 12, as the birth time wheels do.
 */
public final class LunarUtils {
    /**
     * One entry per lunar year from 1900. Bits 0-3: the leap month (0 for none). Bits 4-15: months
     * 12 down to 1, a set bit for 30 days, else 29. Bit 16: the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63                                                                                   // 2050
    };
    /**
     * GAN holds ten characters and ZHI twelve; getGanZhiYear picks one from each with the same
     * index, which gives a cycle of 60 years.
     */
    private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
    private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Indexed by day / 10, so days 1-9 take 初, 11-19 take 十 and 21-29 take 廿.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Lunar 1900-01-01 fell on the solar 1900-01-31.
     */
    private static final long BASE_MILLIS = utcMillis(1900, 1, 31);

    /**
     * @return the leap month of the lunar year, 1-12, or 0 if it has none
     */
    public static int getLeapMonth(int lunarYear) {
        return LUNAR_INFO[lunarYear - 1900] & 0xf;
    }

    /**
     * @param month 1-12, or the leap month plus 12
     * @return 29 or 30
     */
    public static int getLunarMonthDays(int lunarYear, int month) {
        int info = LUNAR_INFO[lunarYear - 1900];
        if (month > 12) {
            // Every leap month reads bit 16, whichever month it follows, since a year has at most
            // one.
            return (info & 0x10000) != 0 ? 30 : 29;
        }
        // Month m reads bit 16 - m: month 1 tests 0x8000 and month 12 tests 0x10.
        return (info & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int getLunarYearDays(int lunarYear) {
        int days = 0;
        for (int month = 1; month <= 12; month++) {
            days += getLunarMonthDays(lunarYear, month);
        }
        int leapMonth = getLeapMonth(lunarYear);
        // The twelve regular months plus the leap month when there is one.
        return leapMonth == 0 ? days : days + getLunarMonthDays(lunarYear, leapMonth + 12);
    }

    /**
     * @return {lunar year, lunar month (a leap month as month + 12), lunar day}
     */
    public static int[] solarToLunar(int year, int month, int day) {
        // Both instants are UTC midnights, so the difference is a whole number of days and the
        // division loses nothing; for example, solar 1900-02-01 gives offset 1.
        int offset = (int) ((utcMillis(year, month, day) - BASE_MILLIS) / DAY_MILLIS);
        int lunarYear = 1900;
        // Whole lunar years are removed until the remainder fits within one year, so the month
        // loop below always stops inside that year.
        while (offset >= getLunarYearDays(lunarYear)) {
            offset -= getLunarYearDays(lunarYear);
            lunarYear++;
        }
        int leapMonth = getLeapMonth(lunarYear);
        int lunarMonth = 1;
        while (true) {
            int days = getLunarMonthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After a month with a leap month comes the leap month, then the next month.
            if (leapMonth > 0 && lunarMonth == leapMonth) {
                lunarMonth = leapMonth + 12;
            } else if (lunarMonth > 12) {
                lunarMonth = leapMonth + 1;
            } else {
                lunarMonth++;
            }
        }
        // The remaining offset is zero-based, hence the + 1; for example, solar 1900-01-31 gives
        // {1900, 1, 1}.
        return new int[]{lunarYear, lunarMonth, offset + 1};
    }

    /**
     * @param month  1-12
     * @param isLeap true for the leap month that follows month
     * @return {year, month 1-12, day} of the solar calendar
     */
    public static int[] lunarToSolar(int lunarYear, int month, int day, boolean isLeap) {
        long offset = 0;
        for (int y = 1900; y < lunarYear; y++) {
            offset += getLunarYearDays(y);
        }
        int leapMonth = getLeapMonth(lunarYear);
        // Months before the requested one are added in calendar order, with the leap month's
        // length added right after its regular month.
        for (int m = 1; m < month; m++) {
            offset += getLunarMonthDays(lunarYear, m);
            if (m == leapMonth) {
                offset += getLunarMonthDays(lunarYear, leapMonth + 12);
            }
        }
        // A leap date lies after the whole regular month of the same number. When month is not the
        // leap month, isLeap is ignored.
        if (isLeap && month == leapMonth) {
            offset += getLunarMonthDays(lunarYear, month);
        }
        // lunarToSolar(1900, 1, 1, false) leaves offset 0 and returns {1900, 1, 31}.
        offset += day - 1;
        // Read in UTC to match how BASE_MILLIS was built, so no local time-zone shift moves the
        // date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(BASE_MILLIS + offset * DAY_MILLIS);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * @param month 1-12 (正月 to 腊月), or the leap month plus 12 (e.g. 16 for 闰四月)
     */
    public static String getLunarMonthName(int month) {
        if (month > 12) {
            return "闰" + MONTH_NAMES[month - 13] + "月";
        }
        return MONTH_NAMES[month - 1] + "月";
    }

    /**
     * @param day 1-30, named 初一 to 三十
     */
    public static String getLunarDayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Days 10, 20 and 30 are handled above because this formula would give them the wrong
        // prefix; 10 would come out as 十十. For example, 21 gives 廿 + 一.
        return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
    }

    /**
     * @return the sexagenary name of the year, e.g. 甲子 for 1984, without 年
     */
    public static String getGanZhiYear(int year) {
        int index = year - 4;
        // For 1984 the index is 1980, and 1980 % 10 = 0 and 1980 % 12 = 0 pick 甲 and 子.
        return "" + GAN.charAt(index % 10) + ZHI.charAt(index % 12);
    }

    private static long utcMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes the time fields, so the result is that date's UTC midnight; Calendar months
        // start at 0, hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
