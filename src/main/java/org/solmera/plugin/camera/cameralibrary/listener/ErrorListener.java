/*
 * Two no-argument callbacks, one for a general error and one for a missing audio permission.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    /**
     * 没有录音权限
     */
    void AudioPermissionError();
}
