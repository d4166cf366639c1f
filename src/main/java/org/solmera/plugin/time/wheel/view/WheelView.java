/*
 * Draws a vertical wheel over a WheelAdapter and keeps a fractional position, measured in items,
 * that dragging changes directly. On release, a Scroller working in pixels either flings or eases
 * the wheel to the nearest item; the settle runnable copies the scroller's offset back into
 * position on each animation frame. When the scroll ends, it reports the rounded position to the
 * OnItemSelectedListener. setCurrentItem moves the wheel without reporting anything. Each pixel
 * value is position times itemHeight(), so text size and line spacing decide both the layout and
 * the scroll distances.
 */
package org.solmera.plugin.time.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import org.solmera.plugin.time.wheel.adapter.WheelAdapter;
import org.solmera.plugin.time.wheel.listener.OnItemSelectedListener;

/**
 * A wheel of the adapter's items: dragged or flung, it settles on an item and reports its index.
 * The item in the centre, between the two divider lines, is the current item.
 */
public class WheelView extends View {
    /**
     * The measured height is 7 item heights, which puts three items on each side of the centre
     * one.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The scroller works in pixels; settle divides its offset by itemHeight() to get position
     * back.
     */
    private final Scroller scroller;
    /**
     * The minimum velocity, in pixels per second, that counts as a fling in release().
     */
    private final int minFlingVelocity;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private VelocityTracker velocityTracker;
    // The item at the centre, in items; fractional while the wheel moves.
    private float position;
    /**
     * The previous event's Y. It is updated after every event, including ACTION_DOWN, so the first
     * move measures from the touch point.
     */
    private float lastY;
    /**
     * In pixels, converted from sp by setTextSize.
     */
    private float textSize;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = Color.GRAY;
    private int textColorCenter = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private String label = "";

    // Moves the wheel along the scroller each frame, and reports the item once it has settled.
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // This returns false once the scroller is finished, for example after setCurrentItem
            // or a new touch forced it to stop, so a stale run reports nothing.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            // For example, currY 135 with an item height of 45 gives position 3.0.
            position = scroller.getCurrY() / (float) itemHeight();
            invalidate();
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (onItemSelectedListener != null) {
                // The listener is told only when the animation ends, not on every frame; the item
                // is the rounded position.
                onItemSelectedListener.onItemSelected(getCurrentItem());
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // The default size is 18 sp, before any setTextSize from WheelTime.
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        // Stopping the scroller and the pending settle keeps an earlier fling from overwriting the
        // new position; the index is not clamped to the adapter's count, and the listener is not
        // called.
        scroller.forceFinished(true);
        removeCallbacks(settle);
        position = index;
        invalidate();
    }

    public int getCurrentItem() {
        // Rounds the fractional position: 2.5 gives 3 and 2.49 gives 2.
        return Math.round(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** In sp. */
    public void setTextSize(float size) {
        // For example, 18 sp at a scaledDensity of 2.0 gives 36 px.
        textSize = size * getResources().getDisplayMetrics().scaledDensity;
        requestLayout();
    }

    public void setTextColorOut(int color) {
        // The colour and label setters do not invalidate; they show at the next draw.
        textColorOut = color;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // The result is never less than 1, because position math divides by it; for example, 36 px
        // × 1.6 = 57.6, which rounds to 58.
        return Math.max(1, Math.round(textSize * lineSpacingMultiplier));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec; the height asks for 7 items unless the spec sets
        // or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = itemHeight();
        float center = getHeight() / 2f;
        paint.setColor(dividerColor);
        // The two dividers sit half an item above and below the centre and frame the selected
        // slot.
        canvas.drawLine(0, center - height / 2, getWidth(), center - height / 2, paint);
        canvas.drawLine(0, center + height / 2, getWidth(), center + height / 2, paint);
        float x = getWidth() / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        int selected = Math.round(position);
        // This runs from selected−4 to selected+4, one slot past each visible edge, so items
        // sliding in are already drawn.
        for (int slot = selected - VISIBLE_ITEMS / 2 - 1; slot <= selected + VISIBLE_ITEMS / 2 + 1; slot++) {
            if (slot < 0 || slot >= count()) {
                continue;
            }
            paint.setColor(slot == selected ? textColorCenter : textColorOut);
            // Only the centre item carries the label.
            String text = adapter.getItem(slot) + (slot == selected ? label : "");
            // Each item is offset from the centre by its distance from the fractional position;
            // textSize/3 lowers the baseline so the text sits about the middle of its slot.
            canvas.drawText(text, x, center + (slot - position) * height + textSize / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are not consumed and no tracker is created.
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(settle);
                // This stops a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers Y and raises position: 90 px up with 45 px items moves
                // two items. The result is then clamped to 0…count−1.
                position += (lastY - event.getY()) / itemHeight();
                position = Math.max(0, Math.min(count() - 1, position));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Computes the velocity in pixels per second, the unit minFlingVelocity uses.
                velocityTracker.computeCurrentVelocity(1000);
                release((int) velocityTracker.getYVelocity());
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        lastY = event.getY();
        return true;
    }

    // A fling runs on and stops on an item; a slow release moves to the nearest item.
    private void release(int velocity) {
        int height = itemHeight();
        int y = Math.round(position * height);
        if (Math.abs(velocity) > minFlingVelocity) {
            // The velocity is negated because an upward fling has negative Y velocity but must
            // raise the offset; the offset is limited to 0…(count−1)×height.
            scroller.fling(0, y, 0, -velocity, 0, 0, 0, (count() - 1) * height);
            // This snaps the fling's end onto an item: an end of 100 with 45 px items gives
            // round(2.22)=2, so 90.
            scroller.setFinalY(Math.round(scroller.getFinalY() / (float) height) * height);
        } else {
            // A slow release eases to the nearest item in 200 ms; even a zero distance still runs
            // settle, so the item is reported.
            scroller.startScroll(0, y, 0, Math.round(position) * height - y, 200);
        }
        postOnAnimation(settle);
    }
}
