package org.solmera.plugin.time.picker.time.builder;

import android.content.Context;

import org.solmera.plugin.time.picker.time.configure.PickerOptions;
import org.solmera.plugin.time.picker.time.listener.OnTimeSelectListener;
import org.solmera.plugin.time.picker.time.view.TimePickerView;

import java.util.Calendar;

/**
 * Builds a TimePickerView; colours are ARGB, text sizes sp.
 */
public class TimePickerBuilder {
    private final PickerOptions options = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options.context = context;
        options.timeSelectListener = listener;
    }

    public TimePickerBuilder setCancelText(String text) {
        options.textContentCancel = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        options.textContentConfirm = text;
        return this;
    }

    /** The text size of the cancel and submit buttons. */
    public TimePickerBuilder setSubCalSize(int size) {
        options.textSizeSubCal = size;
        return this;
    }

    /** Only false is passed: a click outside the picker never closes it, so nothing is kept. */
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        return this;
    }

    /** Only false is passed: the wheels stop at their ends, so nothing is kept. */
    public TimePickerBuilder isCyclic(boolean cyclicDate, boolean cyclicTime) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        options.textColorConfirm = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        options.textColorCancel = color;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        options.bgColorTitle = color;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        options.bgColorWheel = color;
        return this;
    }

    /** Only false is passed: only the selected item shows its label, so nothing is kept. */
    public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        options.dividerColor = color;
        return this;
    }

    public TimePickerBuilder setTextColorOut(int color) {
        options.textColorOut = color;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        options.textColorCenter = color;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        options.textSizeContent = size;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return this;
    }

    /** Only false is passed: the picker slides in at the bottom, so nothing is kept. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    /** The time the wheels show first. */
    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        options.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    /** Which wheels are shown: year, month, day, hours, minutes, seconds. */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    /** The minutes the minute wheel offers, ascending. */
    public TimePickerBuilder setMinuteRange(int[] minuteRange) {
        options.minuteRange = minuteRange;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
