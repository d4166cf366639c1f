package org.solmera.plugin.time.wheel.listener;

/**
 * Told the index of the item a WheelView settled on.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
