/*
 * A pair of no-argument callbacks that let an implementer react to cancel or to confirm.
 */
package org.solmera.plugin.camera.cameralibrary.listener;

public interface TypeListener {
    void cancel();

    void confirm();
}
