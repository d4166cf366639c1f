package org.solmera.plugin.time.picker.time.view;

import android.view.View;

import org.solmera.plugin.time.picker.time.listener.ISelectTimeCallback;
import org.solmera.plugin.time.wheel.view.WheelView;
import org.solmera.plugin.timePicker.R;

import java.util.Calendar;

/**
 * The six wheels of the time picker (year, month, day, hours, minutes, seconds) and the range
 * they may show; subclasses fill the wheels and read the time back.
 */
public abstract class WheelTime {
    protected WheelView wv_year;
    protected WheelView wv_month;
    protected WheelView wv_day;
    protected WheelView wv_hours;
    protected WheelView wv_minutes;
    protected WheelView wv_seconds;

    protected int startYear = 1900, endYear = 2099;
    protected int startMonthFrom1 = 1, endMonthFrom1 = 12;
    protected int startDay = 1, endDay = 31;
    protected int startHours = 0, endHours = 23;
    protected int startMinute = 0, endMinute = 59;
    protected int currentYear;

    /** The minutes to offer, ascending; when null or empty, defaultMinuteRange (0..59). */
    protected int[] customMinuteRange;
    protected final int[] defaultMinuteRange = new int[60];
    /** The minutes the minute wheel offers now. */
    protected int[] minuteRange;

    protected ISelectTimeCallback mSelectChangeCallback;

    /**
     * @param type     which of the six wheels are shown
     * @param gravity  unused: the wheels centre their text
     * @param textSize the text size of the wheels, in sp
     */
    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        wv_year = view.findViewById(R.id.year);
        wv_month = view.findViewById(R.id.month);
        wv_day = view.findViewById(R.id.day);
        wv_hours = view.findViewById(R.id.hour);
        wv_minutes = view.findViewById(R.id.min);
        wv_seconds = view.findViewById(R.id.second);
        WheelView[] wheels = wheels();
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setTextSize(textSize);
        }
        for (int i = 0; i < defaultMinuteRange.length; i++) {
            defaultMinuteRange[i] = i;
        }
    }

    WheelView[] wheels() {
        return new WheelView[]{wv_year, wv_month, wv_day, wv_hours, wv_minutes, wv_seconds};
    }

    /** Takes the range from the year down to the minute. */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        startYear = startDate.get(Calendar.YEAR);
        startMonthFrom1 = startDate.get(Calendar.MONTH) + 1;
        startDay = startDate.get(Calendar.DAY_OF_MONTH);
        startHours = startDate.get(Calendar.HOUR_OF_DAY);
        startMinute = startDate.get(Calendar.MINUTE);
        endYear = endDate.get(Calendar.YEAR);
        endMonthFrom1 = endDate.get(Calendar.MONTH) + 1;
        endDay = endDate.get(Calendar.DAY_OF_MONTH);
        endHours = endDate.get(Calendar.HOUR_OF_DAY);
        endMinute = endDate.get(Calendar.MINUTE);
    }

    /** @return the shown time as "year-month-day hour:minute:second" */
    public abstract String getSelectTime();

    /** Fills the wheels and shows the given time. */
    public abstract void setDefaultPicker(int defaultYear, int defaultMonthFrom1, int defaultDay, int defaultHour, int defaultMinute, int defaultSecond);
}
