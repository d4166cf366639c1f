/*
 * A review state shared by pictures and videos, told apart by the type it was built with. Only
 * stop, cancel and confirm act: each passes the type to the view and returns the machine to the
 * preview state. Focus, capture, record and zoom requests are ignored while a result is shown.
 */
package org.solmera.plugin.camera.cameralibrary.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import org.solmera.plugin.camera.cameralibrary.CameraInterface;

/**
 * 功能: 浏览状态. A taken picture (TYPE_PICTURE) or recorded video (TYPE_VIDEO) is shown until it
 * is confirmed or cancelled; both go back to the preview state.
 */
public class BorrowState implements State {

    private final CameraMachine machine;
    private final int type;

    BorrowState(CameraMachine machine, int type) {
        this.machine = machine;
        this.type = type;
    }

    @Override
    public void start(SurfaceHolder holder, float screenProp) {
    }

    @Override
    public void stop() {
        // Resetting with TYPE_VIDEO deletes the unconfirmed recording. The camera is destroyed,
        // and the machine is left in the preview state so the next start opens the camera again.
        machine.getView().resetState(type);
        machine.setState(machine.getPreviewState());
        CameraInterface.getInstance().doDestroyCamera();
    }

    @Override
    public void focus(float x, float y, CameraInterface.FocusCallback callback) {
    }

    @Override
    public void switchCamera(SurfaceHolder holder, float screenProp) {
    }

    @Override
    public void restart() {
    }

    @Override
    public void capture() {
    }

    @Override
    public void record(Surface surface, float screenProp) {
    }

    @Override
    public void stopRecord(boolean isShort, long time) {
    }

    @Override
    public void cancel(SurfaceHolder holder, float screenProp) {
        machine.getView().resetState(type);
        // The camera stays open during review, so the preview is restarted directly on the given
        // holder.
        CameraInterface.getInstance().doStartPreview(holder, screenProp);
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void confirm() {
        // The view hands the result to its listener; the preview is not restarted here.
        machine.getView().confirmState(type);
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void zoom(float zoom, int type) {
    }

    @Override
    public void flash(String mode) {
    }
}
