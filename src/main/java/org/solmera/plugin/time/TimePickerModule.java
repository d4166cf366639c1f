/*
 * Exposes a Weex JS method, marked to run on the UI thread, that opens a wheel date/time picker
 * from a JSON option string and returns the chosen value to the JS callback as formatted text. The
 * options are bound into a PickerBean, falling back to reading the JSON key by key when the bound
 * bean is not valid. Two helpers turn the begin and end fields into six-int arrays (year,
 * zero-based month, day, hour, minute, second) that feed Calendar.set. The initial selection is
 * then clamped into that range. The output pattern is built from the same show* flags that pick
 * the visible wheel columns, so the result text matches the columns shown.
 */
package org.solmera.plugin.time;

import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.solmera.plugin.time.picker.time.builder.TimePickerBuilder;
import org.solmera.plugin.time.picker.time.listener.OnTimeSelectListener;
import org.solmera.plugin.time.picker.time.util.TimeRangeUtil;

@WeexModule(name = "timePicker")
public class TimePickerModule extends WXModule{

    @JSMethod(uiThread = true)
    public void openTimePicker(String jsonData, final JSCallback callback){
        PickerBean model = null;
        try {
            model = JSON.parseObject(jsonData, PickerBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If fastjson could not bind the string at all, the JS side gets "参数错误" once and no picker
        // is built.
        if (model == null) {
            callback("参数错误", callback);
            return;
        }
        if (!model.isValid()) {
            model = manualParseJson(jsonData);
        }

        // The pattern is computed once, before the listener exists, so the anonymous listener
        // captures a final value.
        final String format = getTimeFormat(model);
        final OnTimeSelectListener listener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A new formatter is made on each selection. For example, with year, month and day
                // shown, a pick of 5 March 2024 returns "2024-03-05".
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                callback(sdf.format(date), callback);
            }
        };

        // Fixed styling: colours are ARGB ints, tapping outside does not dismiss the picker, and
        // it is shown inline rather than as a dialog.
        TimePickerBuilder builder = new TimePickerBuilder(mWXSDKInstance.getContext(), listener)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setOutSideCancelable(false)
                .isCyclic(false, false)//是否循环滚动
                .setSubmitColor(0xff333333)//确定按钮文字颜色
                .setCancelColor(0xff333333)//取消按钮文字颜色
                .setTitleBgColor(0xffffffff)//标题背景颜色
                .setBgColor(0xffffffff)//滚轮背景颜色
                .isCenterLabel(false) //false只显示中间选中项的label文字，true每项item的label都显示
                .setDividerColor(0xffe1e2e3)//设置分割线的颜色
                .setTextColorOut(0xffbec0c8)//设置未选中项文字颜色
                .setTextColorCenter(0xff00bdff)//设置选中项文字颜色
                .setContentTextSize(20)
                .setLineSpacingMultiplier(2.2f)
                .isDialog(false);//是否显示为对话框样式

        int[] beginTime = getBeginRange(model);
        int[] endTime = getEndRange(model);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Both arrays already hold zero-based months, so they go straight into Calendar.set
        // without subtracting 1.
        startDate.set(beginTime[0], beginTime[1], beginTime[2], beginTime[3], beginTime[4], beginTime[5]);
        endDate.set(endTime[0], endTime[1], endTime[2], endTime[3], endTime[4], endTime[5]);
        builder = builder.setRangDate(startDate, endDate);   // 设置起止日期。

        // The selection starts at the current time. Each set* field overrides its component only
        // when positive, so 0 keeps the current value. setMonth is 1-based: setMonth 3 becomes
        // Calendar.MONTH 2.
        Calendar selectedDate = Calendar.getInstance();
        if (model.setYear > 0) {
            selectedDate.set(Calendar.YEAR, model.setYear);
        }
        if (model.setMonth > 0) {
            selectedDate.set(Calendar.MONTH, model.setMonth - 1);
        }
        if (model.setDay > 0) {
            selectedDate.set(Calendar.DATE, model.setDay);
        }
        if (model.setHours > 0) {
            selectedDate.set(Calendar.HOUR_OF_DAY, model.setHours);
        }
        if (model.setMinute > 0) {
            selectedDate.set(Calendar.MINUTE, model.setMinute);
        }
        if (model.setSecond > 0) {
            selectedDate.set(Calendar.SECOND, model.setSecond);
        }
        Log.e("test", "开始时间：" + startDate.toString());
        Log.e("test", "选择时间：" + selectedDate.toString());
        // Keeps the initial wheel position inside the range. For example, if the range starts in
        // 2030 and today is earlier, the picker opens on the start date. The range Calendar object
        // itself is reused here.
        if (selectedDate.before(startDate)) {
            selectedDate = startDate;
        } else if (selectedDate.after(endDate)) {
            selectedDate = endDate;
        }
        builder = builder.setDate(selectedDate);
        // The seconds label is always "秒", because the bean supplies no unit for seconds.
        builder = builder.setLabel(model.getYearUnit(), model.getMonthUnit(), model.getDayUnit(), model.getHoursUnit(), model.getMinuteUnit(), "秒");     //设置选中项文字显示
        builder = builder.setType(new boolean[]{model.showYear(), model.showMonth(), model.showDay(), model.showHours(), model.showMinute(), model.showSecond()});

        // minuteRange is a comma list such as "0,15,30" that becomes {0, 15, 30}. Any entry that
        // is not a plain integer, including one with spaces or an empty string, throws inside the
        // loop. In that case the whole list is dropped and the minute wheel keeps its default
        // values.
        if (model.minuteRange != null) {
            String[] minuteTexts = model.minuteRange.split(",");
            if (minuteTexts.length > 0) {
                try {
                    int[] minuteRange = new int[minuteTexts.length];
                    for (int i=0; i<minuteTexts.length; ++i) {
                        minuteRange[i] = Integer.parseInt(minuteTexts[i]);
                    }
                    builder = builder.setMinuteRange(minuteRange);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        builder.build().show();
    }

    /**
     * Clamps year to 1900–2099, month to 0–11 and day to 1 up to the month's last day. Date parts
     * that are 0 or below default to today when any begin time of day is positive, and to
     * 1900-01-01 otherwise. For example, beginHours 9 alone gives today at 09:00:00, and
     * beginMonth 13 becomes 11 (December).
     */
    private int[] getBeginRange(PickerBean model) {
        int[] beginTime = new int[6];
        boolean hasBeginTimeOfDay = model.beginHours > 0 || model.beginMinute > 0 || model.beginSecond > 0;
        Calendar now = Calendar.getInstance();
        if (model.beginYear > 0 ) {
            beginTime[0] = Math.max(1900, model.beginYear);
            beginTime[0] = Math.min(2099, beginTime[0]);
        } else {
            if (hasBeginTimeOfDay) {
                beginTime[0] = now.get(Calendar.YEAR);
            } else {
                beginTime[0] = 1900;
            }
        }
        if (model.beginMonth > 0) {
            beginTime[1] = Math.max(0, model.beginMonth - 1);
            beginTime[1] = Math.min(11, beginTime[1]);
        } else {
            if (hasBeginTimeOfDay) {
                beginTime[1] = now.get(Calendar.MONTH);
            } else {
                beginTime[1] = 0;
            }
        }
        // The day limit uses the year and month already chosen (the month passed back as 1-based),
        // so beginDay 31 with beginMonth 4 is cut to the last day that TimeRangeUtil reports.
        int maxDay = TimeRangeUtil.getMaxDayOfMonth(beginTime[0], beginTime[1]+1);
        if (model.beginDay > 0) {
            beginTime[2] = Math.max(1, model.beginDay);
            beginTime[2] = Math.min(maxDay, beginTime[2]);
        } else {
            if (hasBeginTimeOfDay) {
                beginTime[2] = now.get(Calendar.DATE);
            }  else {
                beginTime[2] = 1;
            }
        }
        // Hour, minute and second are clamped to their ranges, so a negative value becomes 0.
        beginTime[3] = Math.max(0, model.beginHours);
        beginTime[3] = Math.min(23, beginTime[3]);
        beginTime[4] = Math.max(0, model.beginMinute);
        beginTime[4] = Math.min(59, beginTime[4]);
        beginTime[5] = Math.max(0, model.beginSecond);
        beginTime[5] = Math.min(59, beginTime[5]);
        return beginTime;
    }

    /**
     * Mirrors getBeginRange, but missing date parts default to 2099, December (11) and that
     * month's last day, unless an end time of day is positive, in which case they default to
     * today.
     */
    private int[] getEndRange(PickerBean model) {
        int[] endTime = new int[6];
        boolean hasEndTimeOfDay = model.endHours > 0 || model.endMinute > 0 || model.endSecond > 0;
        Calendar now = Calendar.getInstance();
        if (model.endYear > 0) {
            endTime[0] = Math.max(1900, model.endYear);
            endTime[0] = Math.min(2099, endTime[0]);
        } else {
            if (hasEndTimeOfDay) {
                endTime[0] = now.get(Calendar.YEAR);
            } else {
                endTime[0] = 2099;
            }
        }
        if (model.endMonth > 0) {
            endTime[1] = Math.max(0, model.endMonth - 1);
            endTime[1] = Math.min(11, endTime[1]);
        } else {
            if (hasEndTimeOfDay) {
                endTime[1] = now.get(Calendar.MONTH);
            } else {
                endTime[1] = 11;
            }
        }
        int maxDay = TimeRangeUtil.getMaxDayOfMonth(endTime[0], endTime[1]+1);
        if (model.endDay > 0) {
            endTime[2] = Math.max(1, model.endDay);
            endTime[2] = Math.min(maxDay, endTime[2]);
        } else {
            if (hasEndTimeOfDay) {
                endTime[2] = now.get(Calendar.DATE);
            } else {
                endTime[2] = maxDay;
            }
        }
        // Any value of 0 or more is used as given, capped at 23 or 59; only a negative value
        // yields 23 or 59. Absent end fields therefore give an end time of 00:00:00 on the end
        // day, not 23:59:59.
        if (model.endHours >= 0) {
            endTime[3] = Math.min(23, model.endHours);
        } else {
            endTime[3] = 23;
        }
        if (model.endMinute >= 0) {
            endTime[4] = Math.min(59, model.endMinute);
        } else {
            endTime[4] = 59;
        }
        if (model.endSecond >= 0) {
            endTime[5] = Math.min(59, model.endSecond);
        } else {
            endTime[5] = 59;
        }
        return endTime;
    }

    /**
     * fastjson's getIntValue gives 0 for a missing key and getString gives null. Absent options
     * therefore read as "not set" in the range and selection logic.
     */
    private PickerBean manualParseJson(String jsonData) {
        PickerBean model = new PickerBean();
        JSONObject jo = JSON.parseObject(jsonData);
        model.year = jo.getIntValue("year");
        model.month = jo.getIntValue("month");
        model.day = jo.getIntValue("day");
        model.hours = jo.getIntValue("hours");
        model.minute = jo.getIntValue("minute");
        model.second = jo.getIntValue("second");
        model.yearUnit = jo.getString("yearUnit");
        model.monthUnit = jo.getString("monthUnit");
        model.dayUnit = jo.getString("dayUnit");
        model.hoursUnit = jo.getString("hoursUnit");
        model.minuteUnit = jo.getString("minuteUnit");
        model.beginYear = jo.getIntValue("beginYear");
        model.beginMonth = jo.getIntValue("beginMonth");
        model.beginDay = jo.getIntValue("beginDay");
        model.beginHours = jo.getIntValue("beginHours");
        model.beginMinute = jo.getIntValue("beginMinute");
        model.beginSecond = jo.getIntValue("beginSecond");
        model.endYear = jo.getIntValue("endYear");
        model.endMonth = jo.getIntValue("endMonth");
        model.endDay = jo.getIntValue("endDay");
        model.endHours = jo.getIntValue("endHours");
        model.endMinute = jo.getIntValue("endMinute");
        model.endSecond =  jo.getIntValue("endSecond");
        model.setYear = jo.getIntValue("setYear");
        model.setMonth = jo.getIntValue("setMonth");
        model.setDay = jo.getIntValue("setDay");
        model.setHours = jo.getIntValue("setHours");
        model.setMinute = jo.getIntValue("setMinute");
        model.setSecond = jo.getIntValue("setSecond");
        model.minuteRange = jo.getString("minuteRange");
        return model;
    }

    /**
     * Date parts are joined with "-" and time parts with ":". A trailing "-" is dropped when day
     * is hidden: year and month only gives "yyyy-MM". With all parts shown the result is
     * "yyyy-MM-dd HH:mm". The seconds column never appears in the pattern, and minutes without
     * hours give ":mm".
     */
    private String getTimeFormat(PickerBean model) {
        StringBuilder dateBuilder = new StringBuilder();
        StringBuilder timeBuilder = new StringBuilder();
        if (model.showYear()) {
            dateBuilder.append("yyyy-");
        }
        if (model.showMonth()) {
            dateBuilder.append("MM-");
        }
        if (model.showDay()) {
            dateBuilder.append("dd");
        } else {
            if (dateBuilder.length() > 0) {
                dateBuilder.deleteCharAt(dateBuilder.length() - 1);
            }
        }
        if (model.showHours()) {
            timeBuilder.append("HH");
        }
        if (model.showMinute()) {
            timeBuilder.append(":mm");
        }
        // The space goes in only when both halves are non-empty, so a date-only or time-only
        // pattern has no stray separator.
        return dateBuilder.toString() + (dateBuilder.length() > 0 && timeBuilder.length() > 0 ? " " : "") + timeBuilder.toString();
    }

    /**
     * Does nothing when JS passed no callback, and replaces a null message with "back is null!".
     */
    private void callback(String back, JSCallback callback){
        if(null != callback){
            callback.invoke(null == back?"back is null!" : back);
        }
    }
}
