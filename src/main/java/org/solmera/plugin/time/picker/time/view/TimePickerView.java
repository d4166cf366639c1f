/*
 * Builds a bottom-sheet time picker from PickerOptions and lays it over the activity's content
 * view. The constructor inflates the layout, styles the bar and the six wheels, and hands the
 * range and the starting time to a WheelTimeControlView, which fills the wheels. show() attaches
 * the view and slides the panel in. A click on either button goes through onClick: submit parses
 * WheelTime's text into a Date for the listener, and then both buttons call dismiss(), which
 * slides the panel out and removes the view. The dismissing flag, once set, makes every later
 * click do nothing.
 */
package org.solmera.plugin.time.picker.time.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.solmera.plugin.time.picker.time.configure.PickerOptions;
import org.solmera.plugin.time.picker.time.util.PickerViewAnimateUtil;
import org.solmera.plugin.time.wheel.view.WheelView;
import org.solmera.plugin.timePicker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The time picker: laid over the activity's content, its wheels and cancel/submit bar slide in at
 * the bottom; submit hands the wheels' time to the
 * OnTimeSelectListener, and both buttons close it.
 */
public class TimePickerView implements View.OnClickListener {
    private final PickerOptions options;
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    private final View contentContainer;
    private final WheelTime wheelTime;
    private boolean dismissing;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        // The context must be an Activity, or this cast throws; the picker is added over its
        // android.R.id.content view.
        decorView = ((Activity) options.context).findViewById(android.R.id.content);
        // Inflating against decorView with attachToRoot false gives the root the parent's layout
        // params but leaves it detached until show().
        rootView = (ViewGroup) LayoutInflater.from(options.context).inflate(R.layout.pickerview_time, decorView, false);
        contentContainer = rootView.findViewById(R.id.content_container);
        rootView.findViewById(R.id.rv_topbar).setBackgroundColor(options.bgColorTitle);
        setButton(R.id.btnCancel, options.textContentCancel, options.textColorCancel);
        setButton(R.id.btnSubmit, options.textContentConfirm, options.textColorConfirm);

        View timePicker = rootView.findViewById(R.id.timepicker);
        timePicker.setBackgroundColor(options.bgColorWheel);
        wheelTime = new WheelTimeControlView(timePicker, options.type, Gravity.CENTER, options.textSizeContent);
        WheelView[] wheels = wheelTime.wheels();
        // wheels() returns the wheels in the same year-to-seconds order as labels and type, so
        // index i matches in all three.
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setLabel(options.labels[i]);
            wheels[i].setDividerColor(options.dividerColor);
            wheels[i].setTextColorOut(options.textColorOut);
            wheels[i].setTextColorCenter(options.textColorCenter);
            wheels[i].setLineSpacingMultiplier(options.lineSpacingMultiplier);
        }
        // The range and the minute list are stored before setDefaultPicker, which fills the
        // wheels.
        wheelTime.setRangDate(options.startDate, options.endDate);
        wheelTime.customMinuteRange = options.minuteRange;
        Calendar date = options.date;
        // Calendar.MONTH counts from 0, so the +1 gives the 1-based month the method's parameter
        // name asks for, for example 2 becomes 3.
        wheelTime.setDefaultPicker(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }

    /**
     * Both buttons register this object as their click listener, so onClick tells them apart by
     * view id.
     */
    private void setButton(int id, String text, int color) {
        TextView button = rootView.findViewById(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(options.textSizeSubCal);
        button.setOnClickListener(this);
    }

    public void show() {
        decorView.addView(rootView);
        // Only the panel is animated; the full-screen root appears at once.
        contentContainer.startAnimation(AnimationUtils.loadAnimation(options.context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    public void dismiss() {
        // The flag is set before the animation starts, so clicks during the slide-out are ignored;
        // it is never cleared, so this instance answers no click after a dismiss.
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(options.context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted so that it runs after the animation callback returns
                // rather than while the parent is still drawing this child.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(rootView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(out);
    }

    @Override
    public void onClick(View v) {
        // Nothing answers twice.
        if (dismissing) {
            return;
        }
        // Cancel skips this block and only dismisses.
        if (v.getId() == R.id.btnSubmit) {
            try {
                // The single-letter pattern accepts fields with or without zero padding, so "5"
                // and "05" both parse for any field.
                options.timeSelectListener.onTimeSelect(
                        new SimpleDateFormat("yyyy-M-d H:m:s", Locale.CHINA).parse(wheelTime.getSelectTime()), v);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }
}
