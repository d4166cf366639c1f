package org.solmera.plugin.time;

/**
 * The argument of openTimePicker, filled by fastjson. year ... second: a positive value shows
 * that column. The units label the columns; a missing unit gives the Chinese one. begin* and end*
 * bound the range, set* preset the wheels. An absent end hour, minute or second stays -1, which
 * the module reads as the end of the day.
 */
public class PickerBean {
    public int year, month, day, hours, minute, second;
    public String yearUnit, monthUnit, dayUnit, hoursUnit, minuteUnit;
    public int beginYear, beginMonth, beginDay, beginHours, beginMinute, beginSecond;
    public int endYear, endMonth, endDay;
    public int endHours = -1, endMinute = -1, endSecond = -1;
    public int setYear, setMonth, setDay, setHours, setMinute, setSecond;
    public String minuteRange;

    /** At least one column is shown. */
    public boolean isValid() {
        return showYear() || showMonth() || showDay() || showHours() || showMinute() || showSecond();
    }

    public boolean showYear() {
        return year > 0;
    }

    public boolean showMonth() {
        return month > 0;
    }

    public boolean showDay() {
        return day > 0;
    }

    public boolean showHours() {
        return hours > 0;
    }

    public boolean showMinute() {
        return minute > 0;
    }

    public boolean showSecond() {
        return second > 0;
    }

    public String getYearUnit() {
        return yearUnit == null ? "年" : yearUnit;
    }

    public String getMonthUnit() {
        return monthUnit == null ? "月" : monthUnit;
    }

    public String getDayUnit() {
        return dayUnit == null ? "日" : dayUnit;
    }

    public String getHoursUnit() {
        return hoursUnit == null ? "时" : hoursUnit;
    }

    public String getMinuteUnit() {
        return minuteUnit == null ? "分" : minuteUnit;
    }
}
