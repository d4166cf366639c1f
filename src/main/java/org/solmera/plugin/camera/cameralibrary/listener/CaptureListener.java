/*
 * Callbacks for capture events: a picture taken, and a recording's start, zoom, error, short end
 * or normal end.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

public interface CaptureListener {

    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordZoom(float zoom);

    void recordError();

    void recordEnd(long time);
}
