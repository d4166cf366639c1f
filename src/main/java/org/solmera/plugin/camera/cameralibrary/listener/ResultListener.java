/*
 * A single no-argument callback; no result value is passed to it.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

public interface ResultListener {
    void callback();
}
