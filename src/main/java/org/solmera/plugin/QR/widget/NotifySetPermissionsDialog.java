package org.solmera.plugin.QR.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import org.solmera.plugin.image.widget.NotifySetPositioningDialog;

/**
 * The permission dialog the other plugins show: a notice, a button that opens the settings and
 * one that closes it.
 */
public class NotifySetPermissionsDialog extends NotifySetPositioningDialog {

    public NotifySetPermissionsDialog(@NonNull Context context, int themeResId, OnClickSettingPermissionsListener listener) {
        super(context, themeResId, listener);
    }
}
