/*
 * A single no-argument callback, onReturn, which receives no data from its caller.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

public interface ReturnListener {
    void onReturn();
}
