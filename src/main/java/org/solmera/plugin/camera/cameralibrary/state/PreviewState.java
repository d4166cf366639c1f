/*
 * The live-camera state. It opens and destroys the camera, passes focus, zoom, capture and record
 * requests to the CameraInterface singleton, and when a result arrives asks the view to show it
 * and moves the machine to the matching review state. Cancel and confirm do nothing, since nothing
 * is under review here.
 */
package org.solmera.plugin.camera.cameralibrary.state;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.solmera.plugin.camera.cameralibrary.CameraInterface;
import org.solmera.plugin.camera.cameralibrary.JCameraView;
import org.solmera.plugin.camera.cameralibrary.listener.ResultListener;

/**
 * 功能: 预览状态. Focuses, zooms, takes a picture or records; a result moves the machine to the
 * matching borrow state.
 */
public class PreviewState implements State {

    private final CameraMachine machine;

    PreviewState(CameraMachine machine) {
        this.machine = machine;
    }

    @Override
    public void start(SurfaceHolder holder, float screenProp) {
        // Opening reports back through a callback; the preview starts only once the camera is
        // open.
        CameraInterface.getInstance().doOpenCamera(new ResultListener() {
            @Override
            public void callback() {
                machine.getView().startPreviewCallback();
            }
        });
    }

    @Override
    public void stop() {
        CameraInterface.getInstance().doDestroyCamera();
    }

    @Override
    public void focus(float x, float y, CameraInterface.FocusCallback callback) {
        // The view first decides whether the touch may focus and places the mark; only then is the
        // camera asked to focus.
        if (machine.getView().handlerFocus(x, y)) {
            CameraInterface.getInstance().handleFocus(callback);
        }
    }

    @Override
    public void switchCamera(SurfaceHolder holder, float screenProp) {
    }

    @Override
    public void restart() {
    }

    @Override
    public void capture() {
        CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
            @Override
            public void captureResult(Bitmap bitmap, boolean isVertical) {
                // The picture is shown before the switch, so the review state's cancel and confirm
                // find it in place.
                machine.getView().showPicture(bitmap, isVertical);
                machine.setState(machine.getBorrowPictureState());
            }
        });
    }

    @Override
    public void record(Surface surface, float screenProp) {
        // Only the surface is used; the screen ratio is not passed on here.
        CameraInterface.getInstance().startRecord(surface);
    }

    @Override
    public void stopRecord(boolean isShort, final long time) {
        // time is final so the callback can report the duration measured by the capture control.
        CameraInterface.getInstance().stopRecord(isShort, new CameraInterface.StopRecordCallback() {
            @Override
            public void recordResult(String url, Bitmap firstFrame) {
                // No path means no video was kept. The view only returns to capture mode and the
                // machine stays in preview.
                if (url == null) {
                    machine.getView().resetState(JCameraView.TYPE_SHORT);
                } else {
                    machine.getView().playVideo(firstFrame, url, time);
                    machine.setState(machine.getBorrowVideoState());
                }
            }
        });
    }

    @Override
    public void cancel(SurfaceHolder holder, float screenProp) {
    }

    @Override
    public void confirm() {
    }

    @Override
    public void zoom(float zoom, int type) {
        // The finger offset is passed on as is; the type argument is not used.
        CameraInterface.getInstance().setZoom(zoom);
    }

    @Override
    public void flash(String mode) {
    }
}
