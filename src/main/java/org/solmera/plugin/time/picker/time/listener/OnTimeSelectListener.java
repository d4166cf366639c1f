package org.solmera.plugin.time.picker.time.listener;

import android.view.View;

import java.util.Date;

/**
 * Told the time the wheels show when the picker's submit button is clicked.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
