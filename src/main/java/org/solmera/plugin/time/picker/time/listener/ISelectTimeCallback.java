package org.solmera.plugin.time.picker.time.listener;

/**
 * Told when a wheel of the time picker settled on another item.
 */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
