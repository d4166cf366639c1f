/*
 * Operations a camera screen offers: starting the preview callback, focusing at a point, showing a
 * picture or a video, and updating reset, confirm or tip state.
 */
package org.solmera.plugin.camera.cameralibrary.view;

import android.graphics.Bitmap;

public interface CameraView {

    void startPreviewCallback();

    boolean handlerFocus(float x, float y);

    void showPicture(Bitmap bitmap, boolean isVertical);

    void playVideo(Bitmap firstFrame, String url, long duration);

    void stopVideo();

    void resetState(int type);

    void confirmState(int type);

    void setTip(String tip);

}
