/*
 * Uses the state pattern. The machine owns one preview state and two review states, one for
 * pictures and one for videos, and forwards each call to whichever is current. States switch the
 * machine themselves through setState and the getters, and reach the UI through getView. Because
 * the review states ignore capture, record and focus, a result cannot be replaced before it is
 * confirmed or cancelled.
 */
package org.solmera.plugin.camera.cameralibrary.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import org.solmera.plugin.camera.cameralibrary.CameraInterface;
import org.solmera.plugin.camera.cameralibrary.JCameraView;
import org.solmera.plugin.camera.cameralibrary.view.CameraView;

/**
 * 功能: 状态机. Hands every call to the current state: the preview, or a taken picture / recorded
 * video waiting for cancel or confirm.
 */
public class CameraMachine {

    private final CameraView view;
    private final State previewState;
    /**
     * The two review states are built once with fixed types and reused for every capture.
     */
    private final State borrowPictureState;
    private final State borrowVideoState;
    private State state;

    public CameraMachine(CameraView view) {
        this.view = view;
        previewState = new PreviewState(this);
        borrowPictureState = new BorrowState(this, JCameraView.TYPE_PICTURE);
        borrowVideoState = new BorrowState(this, JCameraView.TYPE_VIDEO);
        // Every machine begins in the preview state.
        state = previewState;
    }

    public CameraView getView() {
        return view;
    }

    /**
     * Takes any state as given; the states only pass in one of the three held here.
     */
    public void setState(State state) {
        this.state = state;
    }

    public State getPreviewState() {
        return previewState;
    }

    public State getBorrowPictureState() {
        return borrowPictureState;
    }

    public State getBorrowVideoState() {
        return borrowVideoState;
    }

    public void start(SurfaceHolder holder, float screenProp) {
        // In the review states start does nothing, so the camera is only opened from the preview
        // state.
        state.start(holder, screenProp);
    }

    public void stop() {
        state.stop();
    }

    public void focus(float x, float y, CameraInterface.FocusCallback callback) {
        state.focus(x, y, callback);
    }

    public void capture() {
        // A tap while a result is under review reaches a review state and has no effect.
        state.capture();
    }

    public void record(Surface surface, float screenProp) {
        state.record(surface, screenProp);
    }

    public void stopRecord(boolean isShort, long time) {
        // Reaches the preview state after a recording; review states ignore it.
        state.stopRecord(isShort, time);
    }

    public void cancel(SurfaceHolder holder, float screenProp) {
        state.cancel(holder, screenProp);
    }

    public void confirm() {
        state.confirm();
    }

    public void zoom(float zoom, int type) {
        state.zoom(zoom, type);
    }
}
