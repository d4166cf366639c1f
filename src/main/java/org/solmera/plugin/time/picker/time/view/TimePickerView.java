package org.solmera.plugin.time.picker.time.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
 * the bottom (or sit in the centre as a dialog); submit hands the wheels' time to the
 * OnTimeSelectListener, and both buttons close it.
 */
public class TimePickerView implements View.OnClickListener {
    private final PickerOptions options;
    private final int gravity;
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    private final View contentContainer;
    private final WheelTime wheelTime;
    private boolean dismissing;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        gravity = options.isDialog ? Gravity.CENTER : Gravity.BOTTOM;
        decorView = ((Activity) options.context).findViewById(android.R.id.content);
        rootView = (ViewGroup) LayoutInflater.from(options.context).inflate(R.layout.pickerview_time, decorView, false);
        rootView.setOnClickListener(this);
        contentContainer = rootView.findViewById(R.id.content_container);
        ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).gravity = gravity;
        rootView.findViewById(R.id.rv_topbar).setBackgroundColor(options.bgColorTitle);
        setButton(R.id.btnCancel, options.textContentCancel, options.textColorCancel);
        setButton(R.id.btnSubmit, options.textContentConfirm, options.textColorConfirm);

        View timePicker = rootView.findViewById(R.id.timepicker);
        timePicker.setBackgroundColor(options.bgColorWheel);
        wheelTime = new WheelTimeControlView(timePicker, options.type, Gravity.CENTER, options.textSizeContent);
        WheelView[] wheels = wheelTime.wheels();
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setLabel(options.labels[i]);
            wheels[i].setCyclic(i < 3 ? options.cyclicDate : options.cyclicTime);
            wheels[i].isCenterLabel(options.isCenterLabel);
            wheels[i].setDividerColor(options.dividerColor);
            wheels[i].setTextColorOut(options.textColorOut);
            wheels[i].setTextColorCenter(options.textColorCenter);
            wheels[i].setLineSpacingMultiplier(options.lineSpacingMultiplier);
        }
        if (options.startDate != null && options.endDate != null) {
            wheelTime.setRangDate(options.startDate, options.endDate);
        }
        wheelTime.customMinuteRange = options.minuteRange;
        Calendar date = options.date == null ? Calendar.getInstance() : options.date;
        wheelTime.setDefaultPicker(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }

    private void setButton(int id, String text, int color) {
        TextView button = rootView.findViewById(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(options.textSizeSubCal);
        button.setOnClickListener(this);
    }

    public void show() {
        decorView.addView(rootView);
        int animation = PickerViewAnimateUtil.getAnimationResource(gravity, true);
        if (animation != -1) {
            contentContainer.startAnimation(AnimationUtils.loadAnimation(options.context, animation));
        }
    }

    public void dismiss() {
        dismissing = true;
        int animation = PickerViewAnimateUtil.getAnimationResource(gravity, false);
        if (animation == -1) {
            decorView.removeView(rootView);
            return;
        }
        Animation out = AnimationUtils.loadAnimation(options.context, animation);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
        // A click around the picker closes it only when it is cancelable; nothing answers twice.
        if (dismissing || (v == rootView && !options.cancelable)) {
            return;
        }
        if (v.getId() == R.id.btnSubmit && options.timeSelectListener != null) {
            try {
                options.timeSelectListener.onTimeSelect(
                        new SimpleDateFormat("yyyy-M-d H:m:s", Locale.CHINA).parse(wheelTime.getSelectTime()), v);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }
}
