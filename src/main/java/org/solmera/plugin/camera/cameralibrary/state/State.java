/*
 * Each mode implementation supplies these operations: preview start, stop and restart, camera
 * switch, focus with a FocusCallback, capture, recording start and stop, cancel, confirm, zoom and
 * flash. Calls that set up preview take a SurfaceHolder and a float screenProp.
 */
package org.solmera.plugin.camera.cameralibrary.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import org.solmera.plugin.camera.cameralibrary.CameraInterface;

/**
 * Behaviour for one camera mode.
 */
public interface State {

    void start(SurfaceHolder holder, float screenProp);

    void stop();

    void focus(float x, float y, CameraInterface.FocusCallback callback);

    void switchCamera(SurfaceHolder holder, float screenProp);

    void restart();

    void capture();

    void record(Surface surface, float screenProp);

    void stopRecord(boolean isShort, long time);

    void cancel(SurfaceHolder holder, float screenProp);

    void confirm();

    void zoom(float zoom, int type);

    void flash(String mode);
}
