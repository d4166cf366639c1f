/*
 * A single no-argument callback for a click; the implementer supplies the action.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
