/*
 * Turns gestures on one capture button into capture callbacks. A tap released before the delayed
 * long-press runnable fires calls takePictures. A hold past LONG_PRESS starts recording and
 * schedules an auto-stop, and the release ends the recording with the elapsed time. While
 * recording, vertical finger movement is reported as a zoom offset. The five child views switch
 * between capture mode (capture and return buttons) and review mode (cancel and confirm buttons)
 * through showTypeButtons and resetCaptureLayout. The capture listener must be set before the
 * first touch reaches the capture button, since the touch handler and both runnables call it
 * directly.
 */
package org.solmera.plugin.camera.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.solmera.plugin.camera.R;
import org.solmera.plugin.camera.cameralibrary.listener.CaptureListener;
import org.solmera.plugin.camera.cameralibrary.listener.ReturnListener;
import org.solmera.plugin.camera.cameralibrary.listener.TypeListener;

/**
 * 功能: 拍摄控制. The capture button: a tap takes a picture, a hold (LONG_PRESS ms) records until
 * it is let go or the maximum duration is reached. After a capture the cancel and confirm buttons
 * take its place; the return button leaves.
 */
public class CaptureLayout extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

    /**
     * Milliseconds a finger must stay down before the hold counts as recording; a release before
     * then takes a picture instead.
     */
    private static final int LONG_PRESS = 500;
    /**
     * Recordings shorter than this many milliseconds go to recordShort instead of recordEnd; for
     * example, a 1200 ms hold gives recordShort(1200).
     */
    private static final int MIN_DURATION = 1500;

    private CaptureListener captureListener;
    private TypeListener typeListener;
    private ReturnListener returnListener;

    private final TextView txtTip;
    private final TextView btnCapture;
    private final TextView btnCancel;
    private final TextView btnConfirm;
    private final TextView btnReturn;

    /**
     * Longest recording in ms, 10 s by default. It is read when longPress schedules maxDuration,
     * so a new value applies from the next recording.
     */
    private int duration = 10 * 1000;
    /**
     * True from ACTION_DOWN until release, cancel or the auto-stop; it lets ACTION_UP ignore a
     * release that comes after maxDuration has already ended the recording.
     */
    private boolean pressed;
    private boolean recording;
    private long recordStart;
    /**
     * The finger's Y at touch-down; the zoom offset is downY minus the current Y, so dragging
     * upward gives a positive value.
     */
    private float downY;

    /**
     * Posted on ACTION_DOWN and removed on release or cancel, so it only runs when the finger is
     * still down LONG_PRESS ms later.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            recording = true;
            recordStart = SystemClock.uptimeMillis();
            btnCapture.setBackgroundResource(R.drawable.camera_capture_recording);
            captureListener.recordStart();
            // Arms the auto-stop relative to the moment recording began, not the touch-down.
            postDelayed(maxDuration, duration);
        }
    };

    /**
     * Ends a recording that reached the limit while the finger is still down. It reports the
     * configured duration rather than a measured one, and clearing pressed turns the later release
     * into a no-op.
     */
    private final Runnable maxDuration = new Runnable() {
        @Override
        public void run() {
            pressed = false;
            endRecord(duration);
        }
    };

    public CaptureLayout(Context context) {
        super(context);
        // 64 dp in pixels; for example, at density 3 this gives 192 px buttons with a 96 px top
        // margin.
        int size = (int) (getResources().getDisplayMetrics().density * 64);
        int wrap = LayoutParams.WRAP_CONTENT;
        // The tip view wraps its text in both directions and gets no background, since the
        // resource id is 0.
        txtTip = addButton("", 0, Gravity.CENTER_HORIZONTAL, wrap, 0);
        btnCapture = addButton("拍摄", R.drawable.camera_capture, Gravity.CENTER_HORIZONTAL, size, size / 2);
        btnCapture.setTextColor(Color.BLACK);
        btnCancel = addButton("取消", R.drawable.camera_cancel, Gravity.START, size, size / 2);
        btnConfirm = addButton("确定", R.drawable.camera_confirm, Gravity.END, size, size / 2);
        btnReturn = addButton("返回", R.drawable.camera_return, Gravity.START, size, size / 2);
        // Half a button of padding at the sides and bottom keeps the START and END buttons off the
        // edges.
        setPadding(size / 2, 0, size / 2, size / 2);
        btnCapture.setOnTouchListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        // Starts in capture mode with cancel and confirm hidden.
        resetCaptureLayout();
    }

    /**
     * Adds a square size-by-size child placed by gravity inside this frame, setting a background
     * only for a nonzero resource id.
     */
    private TextView addButton(String text, int background, int gravity, int size, int topMargin) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.topMargin = topMargin;
        addView(view, params);
        return view;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setTypeListener(TypeListener typeListener) {
        this.typeListener = typeListener;
    }

    public void setReturnListener(ReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTip(String tip) {
        txtTip.setText(tip);
    }

    /**
     * After a capture: cancel and confirm replace the capture and return buttons.
     */
    public void showTypeButtons() {
        btnCapture.setVisibility(GONE);
        btnReturn.setVisibility(GONE);
        btnCancel.setVisibility(VISIBLE);
        btnConfirm.setVisibility(VISIBLE);
    }

    public void resetCaptureLayout() {
        // The pending long press is removed first, so it cannot start a recording after the reset;
        // stopRecording then removes the auto-stop.
        removeCallbacks(longPress);
        stopRecording();
        pressed = false;
        btnCapture.setVisibility(VISIBLE);
        btnReturn.setVisibility(VISIBLE);
        btnCancel.setVisibility(GONE);
        btnConfirm.setVisibility(GONE);
    }

    /**
     * Only undoes the recording UI and timer; the listener is not told anything here.
     */
    private void stopRecording() {
        removeCallbacks(maxDuration);
        recording = false;
        btnCapture.setBackgroundResource(R.drawable.camera_capture);
    }

    private void endRecord(long time) {
        stopRecording();
        if (time < MIN_DURATION) {
            captureListener.recordShort(time);
        } else {
            captureListener.recordEnd(time);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downY = event.getY();
                postDelayed(longPress, LONG_PRESS);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    captureListener.recordZoom(downY - event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!pressed) {
                    break;
                }
                pressed = false;
                // Removing the pending long press keeps a tap from also starting a recording
                // later.
                removeCallbacks(longPress);
                if (recording) {
                    endRecord(SystemClock.uptimeMillis() - recordStart);
                } else {
                    captureListener.takePictures();
                }
                break;
            // The gesture was taken away. An active recording is reported as an error; a pending
            // tap produces nothing.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                removeCallbacks(longPress);
                if (recording) {
                    stopRecording();
                    captureListener.recordError();
                }
                break;
        }
        // Consumes every event, so the button keeps receiving the MOVE and UP that follow a DOWN.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            typeListener.cancel();
        } else if (v == btnConfirm) {
            typeListener.confirm();
        } else if (v == btnReturn) {
            returnListener.onReturn();
        }
    }
}
