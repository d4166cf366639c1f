/*
 * Tests open the "timePicker" module's picker on a new page, find its wheels by id in that page's
 * activity, and move them with synthetic vertical drags. After each step they let two seconds of
 * main-looper time pass so that scrolling settles. shown() condenses a wheel to
 * first..last=current, which makes trimming visible: a wheel that sits at the range's start or end
 * year, month, day or hour limits the wheel below it, and a wheel away from the edges gives the
 * one below its full span. Submit answers the formatted time and removes the picker; cancel
 * removes it and answers nothing.
 */
package org.solmera.plugin.time;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.solmera.plugin.time.wheel.adapter.WheelAdapter;
import org.solmera.plugin.time.wheel.view.WheelView;
import org.solmera.plugin.timePicker.R;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimePickerModuleTest {
    /**
     * COLUMNS turns on all five wheels. RANGE adds a range from 2020-03-10 08:20 to 2021-05-20
     * 18:30 and a preset year of 2019 outside it. Neither string has braces, so callers wrap it.
     */
    private static final String COLUMNS = "\"year\":1,\"month\":1,\"day\":1,\"hours\":1,\"minute\":1,";
    private static final String RANGE = COLUMNS + "\"beginYear\":2020,\"beginMonth\":3,\"beginDay\":10,\"beginHours\":8,"
            + "\"beginMinute\":20,\"endYear\":2021,\"endMonth\":5,\"endDay\":20,\"endHours\":18,\"endMinute\":30,\"setYear\":2019";
    private final Answers answers = new Answers();
    private Activity activity;

    private void open(String json) {
        WXSDKInstance page = Pages.open();
        activity = Pages.activity(page);
        page.callModuleMethod("timePicker", "openTimePicker", json, answers);
        idle();
    }

    /**
     * idleFor moves the looper clock forward as well, so delayed posts such as scroll and fling
     * animations also run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private WheelView wheel(int id) {
        return activity.findViewById(id);
    }

    /** "first..last=current" of a wheel's items. */
    private String shown(int id) {
        WheelAdapter adapter = wheel(id).getAdapter();
        return adapter.getItem(0) + ".." + adapter.getItem(adapter.getItemsCount() - 1) + "=" + adapter.getItem(wheel(id).getCurrentItem());
    }

    /** The finger moves dy px over ms milliseconds. */
    private void drag(int id, float dy, long ms) {
        // Every event shares the down time t. The four moves split both dy and ms evenly, so a
        // long ms gives a slow drag and a short one gives a fling.
        long t = SystemClock.uptimeMillis();
        touch(id, t, t, MotionEvent.ACTION_DOWN, 0);
        for (int i = 1; i <= 4; i++) {
            touch(id, t, t + ms * i / 4, MotionEvent.ACTION_MOVE, dy * i / 4);
        }
        touch(id, t, t + ms, MotionEvent.ACTION_UP, dy);
        idle();
    }

    private void touch(int id, long down, long time, int action, float dy) {
        // Only y changes (150 + dy), so the gesture is purely vertical.
        MotionEvent event = MotionEvent.obtain(down, time, action, 10, 150 + dy, 0);
        wheel(id).dispatchTouchEvent(event);
        event.recycle();
    }

    /** One item is 20sp * 2.2 = 44 px. */
    private void select(int id, int items) {
        // A negative dy moves the finger up, towards later items. Two seconds keeps the drag slow,
        // so the wheel stops where the finger left it; for example, 2 items is -88 px.
        drag(id, -44 * items, 2000);
    }

    @Test
    public void picksTheScrolledTimeAndAnswersItOnSubmit() {
        open("{" + RANGE + "}");
        View bar = activity.findViewById(R.id.content_container);
        // The picker's container sits two levels below the activity's content view and is anchored
        // at the bottom.
        assertSame(activity.findViewById(android.R.id.content), bar.getParent().getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        // the preset (2019) lies before the range, so the wheels open on its start
        assertEquals("2020..2021=2020", shown(R.id.year));
        assertEquals("3..12=3", shown(R.id.month));
        assertEquals("10..31=10", shown(R.id.day));
        assertEquals("8..23=8", shown(R.id.hour));
        // Two items past 20 is 22. The answer "2020-03-10 08:22" combines it with the other
        // wheels' starting values.
        select(R.id.min, 2);
        assertEquals("20..59=22", shown(R.id.min));
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("2020-03-10 08:22", answers.last());
        assertNull(activity.findViewById(R.id.content_container));
    }

    @Test
    public void withoutDateColumnsTheAnswerIsTheTimeAlone() {
        open("{\"hours\":1,\"minute\":1,\"setHours\":18,\"setMinute\":30}");
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("18:30", answers.last());
    }

    @Test
    public void flingSettlesOnAnItemAndCancelAnswersNothing() {
        open("{" + RANGE + "}");
        // 80 px over 40 ms is a fling. A slow drag of 80 px would move about two items (80 / 44),
        // from 10 to 12, so day > 12 shows that the wheel kept going.
        drag(R.id.day, -80, 40);
        int day = (Integer) wheel(R.id.day).getAdapter().getItem(wheel(R.id.day).getCurrentItem());
        assertTrue("flung past the finger: " + day, day > 12);
        // the day reported its new item: the hours are no longer those of the start day
        assertEquals("0..23=0", shown(R.id.hour));
        activity.findViewById(R.id.btnCancel).performClick();
        idle();
        assertTrue(answers.values.isEmpty());
        assertNull(activity.findViewById(R.id.content_container));
    }

    @Test
    public void unparsableJsonAnswersParameterError() {
        // The JSON is truncated, so the answer is the parameter-error text and no picker stays
        // open.
        open("{year:");
        assertEquals("参数错误", answers.last());
        assertNull(activity.findViewById(R.id.content_container));
    }

    @Test
    public void minuteRangeOffersOnlyItsMinutesAndABadListIsIgnored() {
        // Only the four listed minutes are offered. The preset 20 is not among them, and the wheel
        // opens on 15.
        open("{" + COLUMNS + "\"setMinute\":20,\"minuteRange\":\"0,15,30,45\"}");
        assertEquals("0..45=15", shown(R.id.min));
        assertEquals(4, wheel(R.id.min).getAdapter().getItemsCount());
        // A list containing a non-number is ignored: the wheel shows the full 0..59, with the
        // preset 20 selected.
        open("{" + COLUMNS + "\"setMinute\":20,\"minuteRange\":\"0,x,30\"}");
        assertEquals("0..59=20", shown(R.id.min));
    }

    @Test
    public void wheelsAreTrimmedAtTheEdgesAndReRangedBelowAChangedWheel() {
        open("{" + RANGE + "}");
        assertEquals("20..59=20", shown(R.id.min));
        // Moving from 2020 to 2021 leaves the start year. The month wheel then runs from 1 up to
        // the end month 5, and every wheel below it drops its start trim and returns to its first
        // item.
        select(R.id.year, 1);
        assertEquals("1..5=1", shown(R.id.month));
        assertEquals("1..31=1", shown(R.id.day));
        assertEquals("0..23=0", shown(R.id.hour));
        assertEquals("0..59=0", shown(R.id.min));
        // Month 1 + 4 = 5, the end month, so the day wheel stops at the end day 20.
        select(R.id.month, 4);
        assertEquals("1..20=1", shown(R.id.day));
        // Day 1 + 19 = 20, the end day, so the hour wheel stops at 18; hour 18 in turn limits the
        // minutes to 30.
        select(R.id.day, 19);
        assertEquals("0..18=0", shown(R.id.hour));
        select(R.id.hour, 18);
        assertEquals("0..30=0", shown(R.id.min));
    }
}
