/*
 * Callbacks that receive a captured Bitmap, or a recording's url, duration and first frame.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, long duration, Bitmap firstFrame);

}
