/*
 * Holds the settings that TimePickerView reads once, in its constructor: the context, the submit
 * listener, button and wheel texts, colours and sizes, which wheels show, their labels, the range,
 * the starting time and the minute list.
 */
package org.solmera.plugin.time.picker.time.configure;

import android.content.Context;

import org.solmera.plugin.time.picker.time.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * What TimePickerBuilder collects for TimePickerView.
 */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;

    public String textContentCancel = "";
    public String textContentConfirm = "";
    public int textSizeSubCal = 17;
    public int textColorCancel = 0xff057dff;
    public int textColorConfirm = 0xff057dff;
    public int bgColorTitle = 0xfff5f5f5;
    public int bgColorWheel = 0xffffffff;

    public int dividerColor = 0xffd5d5d5;
    public int textColorOut = 0xffa8a8a8;
    public int textColorCenter = 0xff2a2a2a;
    public int textSizeContent = 18;
    public float lineSpacingMultiplier = 1.6f;

    /**
     * One flag per wheel in the order year, month, day, hours, minutes, seconds; by default only
     * the three date wheels show.
     */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = new String[6];
    /**
     * These have no default, and TimePickerView reads all three without a check, so set them
     * before building it.
     */
    public Calendar startDate, endDate, date;
    public int[] minuteRange;
}
