/*
 * Drives six linked wheels, year through second, so that only moments between the inherited start
 * and end bounds can be picked. setDefaultPicker fills each wheel from a range that depends on the
 * values selected above it, selects the defaults and attaches listeners. Moving the year, month,
 * day or hour wheel rebuilds every lower range in order, then notifies mSelectChangeCallback. The
 * year is kept in the shared currentYear field, while the other wheels are read back as indices.
 * getSelectTime turns indices into values by adding each range's first value, and it looks minutes
 * up in their array.
 */
package org.solmera.plugin.time.picker.time.view;

import android.view.View;

import org.solmera.plugin.time.picker.time.adapter.NumericWheelAdapter;
import org.solmera.plugin.time.picker.time.util.TimeRangeUtil;
import org.solmera.plugin.time.wheel.listener.OnItemSelectedListener;

public class WheelTimeControlView extends WheelTime {
    public WheelTimeControlView(View view, boolean[] type, int gravity, int textSize) {
        super(view, type, gravity, textSize);
    }

    /**
     * 支持类型：
     * 年月日时分秒
     *
     * @return
     */
    @Override
    public String getSelectTime() {
        // Fields are appended as plain ints with no zero padding, in the order year-month-day
        // hour:minute:second.
        StringBuilder sb = new StringBuilder();
        // Each wheel holds an index into its current range, so a value is the range's first value
        // plus the index. Ranges are recomputed top-down because each one depends on the values
        // chosen above it.
        int selectYear = wv_year.getCurrentItem() + startYear;
        sb.append(selectYear).append("-");
        int[] monthRange = getMonthOfYear(selectYear);
        // Example: if the selected year equals startYear and startMonthFrom1 is 3, the month range
        // starts at 3, so index 2 gives month 5.
        int selectMonth = wv_month.getCurrentItem() + monthRange[0];
        sb.append(selectMonth).append("-");
        int[] dayRange = getDayOfMonth(selectYear, selectMonth);
        int selectDay = wv_day.getCurrentItem() + dayRange[0];
        sb.append(selectDay).append(" ");
        int[] hourRange = getHourOfDay(selectYear, selectMonth, selectDay);
        int selectHour = wv_hours.getCurrentItem() + hourRange[0];
        sb.append(selectHour).append(":");
        // Minutes come from an explicit array rather than a contiguous span, so the index is
        // looked up instead of being added to a start value.
        int[] minuteRange = getMinuteOfHour(selectYear, selectMonth, selectDay, selectHour);
        // 下标越界时直接使用下标作为分钟
        int index = wv_minutes.getCurrentItem();
        int selectMinute;
        if (minuteRange == null) {
            selectMinute = index;
        } else if (index >= 0 && index < minuteRange.length) {
            selectMinute = minuteRange[index];
        } else {
            selectMinute = index;
        }
        sb.append(selectMinute).append(":");
        // The seconds wheel spans 0 to 59, as set in setDefaultPicker, so its index already equals
        // the second.
        sb.append(wv_seconds.getCurrentItem());
        return sb.toString();
    }

    /**
     * @param defaultYear
     * @param defaultMonthFrom1  from 1 ~ 12
     * @param defaultDay         from 1 ~ 31
     * @param defaultHour        0 ~23
     * @param defaultMinute      0 ~ 59
     * @param defaultSecond      0 ~ 59
     */
    @Override
    public void setDefaultPicker(int defaultYear, int defaultMonthFrom1, int defaultDay, int defaultHour, int defaultMinute, int defaultSecond) {
        // currentYear must be set here because the month, day and hour listeners read this field
        // instead of the year wheel.
        currentYear = defaultYear;
        wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));
        // Each default must lie within the range computed for it, since it becomes an index by
        // subtracting that range's start.
        wv_year.setCurrentItem(defaultYear - startYear);
        int[] monthRange = getMonthOfYear(defaultYear);
        wv_month.setAdapter(new NumericWheelAdapter(monthRange[0], monthRange[1]));
        wv_month.setCurrentItem(defaultMonthFrom1 - monthRange[0]);
        int[] dayRange = getDayOfMonth(defaultYear, defaultMonthFrom1);
        wv_day.setAdapter(new NumericWheelAdapter(dayRange[0], dayRange[1]));
        wv_day.setCurrentItem(defaultDay - dayRange[0]);
        int[] hourRange = getHourOfDay(defaultYear, defaultMonthFrom1, defaultDay);
        wv_hours.setAdapter(new NumericWheelAdapter(hourRange[0], hourRange[1]));
        wv_hours.setCurrentItem(defaultHour - hourRange[0]);

        // Stored in the inherited minuteRange field rather than in a local, unlike the other
        // ranges.
        minuteRange = getMinuteOfHour(defaultYear, defaultMonthFrom1, defaultDay, defaultHour);
        wv_minutes.setAdapter(new NumericWheelAdapter(minuteRange));
        // 选中最接近默认分钟的一项
        int minDistance = Integer.MAX_VALUE;
        int index = 0;
        // Picks the entry nearest defaultMinute, and ties keep the earlier entry because the
        // comparison is strict. Example: entries {0,15,30,45} and default 22 give distances 22, 7,
        // 8 and 23, so index 1 (minute 15) is chosen. An empty array leaves index 0.
        for (int i = 0; i < minuteRange.length; i++) {
            int distance = Math.abs(minuteRange[i] - defaultMinute);
            if (minDistance > distance) {
                minDistance = distance;
                index = i;
            }
        }
        wv_minutes.setCurrentItem(index);

        // Seconds are never narrowed by the start or end bounds.
        wv_seconds.setAdapter(new NumericWheelAdapter(0, 59));
        wv_seconds.setCurrentItem(defaultSecond);

        // 添加"年"监听
        wv_year.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectYearIndex) {
                // This listener is the only one that updates currentYear, and it cascades to every
                // lower wheel.
                changedYearWheel(selectYearIndex);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }

            }
        });

        // 添加"月"监听
        wv_month.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectMonthIndex) {
                changedMonthWheel(selectMonthIndex);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });

        // 添加"日"监听
        wv_day.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectDayIndex) {
                changedDayWheel(selectDayIndex);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });


        // 添加"时"监听
        wv_hours.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectHourIndex) {
                changedHourWheel(selectHourIndex);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });

        // 添加"分"监听
        wv_minutes.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Minute and second changes affect no other wheel, so these listeners only notify the
            // callback.
            @Override
            public void onItemSelected(int selectMinuteIndex) {
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });

        // 添加"秒"监听
        wv_seconds.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectSecondIndex) {
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });

    }

    /**
     * @param currentYear
     * @return {startMaxMonthFrom1, endMaxMonthFrom1}
     */
    private int[] getMonthOfYear(int currentYear) {
        // Only the first and last year of the bounds are narrowed, and when they are the same year
        // both ends apply. Example: start month 10 and end month 2 in different years give 10..12
        // in startYear, 1..2 in endYear and 1..12 in between.
        int[] monthRange = new int[2];
        if (startYear == endYear) {
            monthRange[0] = Math.max(1, startMonthFrom1);
            monthRange[1] = Math.min(12, endMonthFrom1);
        } else if (currentYear == startYear) {
            monthRange[0] = Math.max(1, startMonthFrom1);
            monthRange[1] = 12;
        } else if (currentYear == endYear) {
            monthRange[0] = 1;
            monthRange[1] = Math.min(12, endMonthFrom1);
        } else {
            monthRange[0] = 1;
            monthRange[1] = 12;
        }
        return monthRange;
    }


    /**
     * @param currentYear
     * @param currentMonthFrom1 1~12
     * @return {startMaxDayFrom1, endMaxDayFrom1}
     */
    private int[] getDayOfMonth(int currentYear, int currentMonthFrom1) {
        int[] dayRange = new int[2];
        int maxDay = TimeRangeUtil.getMaxDayOfMonth(currentYear, currentMonthFrom1);
        // The end day is capped by the month length from TimeRangeUtil. A month that is both the
        // start and the end month gets both limits.
        if (startYear == endYear && startMonthFrom1 == endMonthFrom1) {
            dayRange[0] = Math.max(1, startDay);
            dayRange[1] = Math.min(endDay, maxDay);
        } else if (currentYear == startYear && currentMonthFrom1 == startMonthFrom1) {
            dayRange[0] = Math.max(1, startDay);
            dayRange[1] = maxDay;
        } else if (currentYear == endYear && currentMonthFrom1 == endMonthFrom1) {
            dayRange[0] = 1;
            dayRange[1] = Math.min(endDay, maxDay);
        } else {
            dayRange[0] = 1;
            dayRange[1] = maxDay;
        }
        return dayRange;
    }

    /**
     * @param currentYear
     * @param currentMonthFrom1
     * @param currentDay        1~31
     * @return
     */
    private int[] getHourOfDay(int currentYear, int currentMonthFrom1, int currentDay) {
        int[] hourRange = new int[2];
        // Start and end are checked independently. With startHours 8 and endHours 17 this gives
        // 8..23 on the start day and 0..17 on the end day, and 8..17 when both are the same day.
        if (currentYear == startYear && currentMonthFrom1 == startMonthFrom1 && currentDay == startDay) {
            hourRange[0] = Math.max(0, startHours);
        } else {
            hourRange[0] = 0;
        }

        if (currentYear == endYear && currentMonthFrom1 == endMonthFrom1 && currentDay == endDay) {
            hourRange[1] = Math.min(23, endHours);
        } else {
            hourRange[1] = 23;
        }

        return hourRange;
    }

    /**
     * @param currentYear
     * @param currentMonthFrom1
     * @param currentDay
     * @param currentHour
     * @return minuteRange
     */
    private int[] getMinuteOfHour(int currentYear, int currentMonthFrom1, int currentDay, int currentHour) {
        int[] tmpMinuteRange;
        // Works on a copy, so the trimming below leaves customMinuteRange and defaultMinuteRange
        // untouched. A custom array is used only when it is non-null and non-empty.
        if (customMinuteRange!= null && customMinuteRange.length != 0) {
            tmpMinuteRange = new int[customMinuteRange.length];
            System.arraycopy(customMinuteRange, 0, tmpMinuteRange, 0, customMinuteRange.length);
        } else {
            tmpMinuteRange = new int[defaultMinuteRange.length];
            System.arraycopy(defaultMinuteRange, 0, tmpMinuteRange, 0, defaultMinuteRange.length);
        }

        int deleteStartIndex = 0, deleteCount = 0;
        // On the start hour, leading entries below startMinute are counted, and the first entry at
        // or above it becomes the copy start. This relies on the entries being in ascending order.
        if (currentYear == startYear && currentMonthFrom1 == startMonthFrom1 && currentDay == startDay && currentHour == startHours) {
            for (int i = 0; i < tmpMinuteRange.length; i++) {
                if (tmpMinuteRange[i] >= startMinute) {
                    deleteStartIndex = i;
                    break;
                }
                deleteCount++;
            }
        }

        // On the end hour, trailing entries above endMinute are counted from the back, so
        // endMinute itself stays selectable.
        if (currentYear == endYear && currentMonthFrom1 == endMonthFrom1 && currentDay == endDay && currentHour == endHours) {
            for (int i = tmpMinuteRange.length - 1; i >= 0; i--) {
                if (tmpMinuteRange[i] > endMinute) {
                    deleteCount++;
                } else {
                    break;
                }
            }
        }

        // Example: entries {0,15,30,45} with startMinute 20 and endMinute 40 in the same hour drop
        // two leading entries and one trailing entry, leaving {30} copied from index 2.
        int[] minuteRange = new int[tmpMinuteRange.length - deleteCount];
        System.arraycopy(tmpMinuteRange, deleteStartIndex, minuteRange, 0, minuteRange.length);
        return minuteRange;
    }

    /**
     * Rebuilds the day wheel for the given month. setCurrentItem is called only when the old index
     * is past the new last item, which then clamps it to that last item. The index, not the day
     * value, is what is carried over.
     */
    private void resetDay(int year, int monthFrom1) {
        int currentItem = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(year, monthFrom1);

        wv_day.setAdapter(new NumericWheelAdapter(dayRange[0], dayRange[1]));
        if (currentItem > wv_day.getAdapter().getItemsCount() - 1) {
            currentItem = wv_day.getAdapter().getItemsCount() - 1;
            wv_day.setCurrentItem(currentItem);
        }
    }

    /**
     * Same clamping as resetDay, applied to the hour wheel.
     */
    private void resetHour(int year,int monthFrom1,int day) {
        int currentItem = wv_hours.getCurrentItem();
        int[] hourRange = getHourOfDay(year, monthFrom1, day);

        wv_hours.setAdapter(new NumericWheelAdapter(hourRange[0], hourRange[1]));
        if (currentItem > wv_hours.getAdapter().getItemsCount() - 1) {
            currentItem = wv_hours.getAdapter().getItemsCount() - 1;
            wv_hours.setCurrentItem(currentItem);
        }
    }

    /**
     * Same clamping as resetDay, applied to the minute wheel built from the trimmed minute array.
     */
    private void resetMinute(int year,int monthFrom1,int day,int hour) {
        int currentItem = wv_minutes.getCurrentItem();
        int[] minuteRange = getMinuteOfHour(year, monthFrom1, day,hour);

        wv_minutes.setAdapter(new NumericWheelAdapter(minuteRange));
        if (currentItem > wv_minutes.getAdapter().getItemsCount() - 1) {
            currentItem = wv_minutes.getAdapter().getItemsCount() - 1;
            wv_minutes.setCurrentItem(currentItem);
        }
    }

    /**
     * Refreshes month, then day, hour and minute, with each step using the values just settled
     * above it, because every range depends on them.
     */
    private void changedYearWheel(int selectYearIndex) {
        currentYear = startYear + selectYearIndex;
        // The month index is read before the adapter is replaced so it can be clamped against the
        // new item count. The clamped index then picks the month passed on below.
        int currentMonthItem = wv_month.getCurrentItem();
        int[] monthRange = getMonthOfYear(currentYear);
        wv_month.setAdapter(new NumericWheelAdapter(monthRange[0], monthRange[1]));
        if (currentMonthItem > wv_month.getAdapter().getItemsCount() - 1) {
            currentMonthItem = wv_month.getAdapter().getItemsCount() - 1;
            wv_month.setCurrentItem(currentMonthItem);
        }

        resetDay(currentYear, monthRange[0] + currentMonthItem);
        // The day index is read after resetDay so that a clamped index feeds the hour range.
        int currentDayItem = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(currentYear,monthRange[0] + currentMonthItem);
        resetHour(currentYear, monthRange[0] + currentMonthItem,dayRange[0] + currentDayItem);
        int currentHourItem = wv_hours.getCurrentItem();
        int[] hourRange = getHourOfDay(currentYear,monthRange[0] + currentMonthItem,dayRange[0] + currentDayItem);
        resetMinute(currentYear, monthRange[0] + currentMonthItem,dayRange[0] + currentDayItem,hourRange[0] + currentHourItem);
    }

    /**
     * Uses the stored currentYear, because the year wheel's index is not read here.
     */
    private void changedMonthWheel(int selectMonthIndex) {
        int[] monthRange = getMonthOfYear(currentYear);
        resetDay(currentYear, monthRange[0] + selectMonthIndex);
        int currentDayItem = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(currentYear,monthRange[0] + selectMonthIndex);
        resetHour(currentYear, monthRange[0] + selectMonthIndex,dayRange[0] + currentDayItem);
        int currentHourItem = wv_hours.getCurrentItem();
        int[] hourRange = getHourOfDay(currentYear,monthRange[0] + selectMonthIndex,dayRange[0] + currentDayItem);
        resetMinute(currentYear, monthRange[0] + selectMonthIndex,dayRange[0] + currentDayItem,hourRange[0] + currentHourItem);
    }

    /**
     * Year and month stay as they are, so only the hour and minute wheels are rebuilt.
     */
    private void changedDayWheel(int selectDayIndex) {
        int currentMonthItem = wv_month.getCurrentItem();
        int[] monthRange = getMonthOfYear(currentYear);
        int[] dayRange = getDayOfMonth(currentYear,monthRange[0] + currentMonthItem);
        resetHour(currentYear, monthRange[0] + currentMonthItem,dayRange[0] + selectDayIndex);
        int currentHourItem = wv_hours.getCurrentItem();
        int[] hourRange = getHourOfDay(currentYear,monthRange[0] + currentMonthItem,dayRange[0] + selectDayIndex);
        resetMinute(currentYear, monthRange[0] + currentMonthItem,dayRange[0] + selectDayIndex,hourRange[0] + currentHourItem);
    }

    /**
     * Only the minute range depends on the hour, so the minute wheel is the only one rebuilt.
     */
    private void changedHourWheel(int selectHourIndex) {
        int currentMonthItem = wv_month.getCurrentItem();
        int[] monthRange = getMonthOfYear(currentYear);
        int currentDayItem = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(currentYear,monthRange[0] + currentMonthItem);
        int[] hourRange = getHourOfDay(currentYear,monthRange[0] + currentMonthItem,dayRange[0] + currentDayItem);
        resetMinute(currentYear, monthRange[0] + currentMonthItem,dayRange[0] + currentDayItem,hourRange[0] + selectHourIndex);

    }
}
