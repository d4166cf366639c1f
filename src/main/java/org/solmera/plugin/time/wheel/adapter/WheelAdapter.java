package org.solmera.plugin.time.wheel.adapter;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    Object getItem(int index);

    int getItemsCount();

    int indexOf(Object o);
}
