/*
 * Gives the number of days in a month of a given year, using the Gregorian leap-year rule for
 * February.
 */
package org.solmera.plugin.time.picker.time.util;

/**
 * 最大最小时间范围设置
 *
 */

public class TimeRangeUtil {

    /**
     * @param currentYear
     * @param currentMonthFrom1 1~12
     * @return
     */
    public static int getMaxDayOfMonth(int currentYear, int currentMonthFrom1) {
        switch (currentMonthFrom1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                if (isLeapYear(currentYear)) {
                    return 29;
                } else {
                    return 28;
                }
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
        }
        // Any month number outside 1 to 12 falls through to 31.
        return 31;

    }

    /**
     * @param currentYear
     * @return true : 闰年
     */
    public static boolean isLeapYear(int currentYear) {
        // Century years must also divide by 400: 2000 is a leap year, 1900 is not.
        return (currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0);
    }
}
