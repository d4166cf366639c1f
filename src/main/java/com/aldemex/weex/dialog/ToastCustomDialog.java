/*
 * Builds a toast-style dialog in which the type picks an icon and decides whether a loading
 * indicator shows, with the message below; it is not shown here.
 */
package com.aldemex.weex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.weex.shell.R;

/**
 * 自定义吐司：0 消息，1 警告，2 成功，3 错误，4 加载中
 */
public class ToastCustomDialog extends Dialog {
    /**
     * Indexed by type; 0 marks the types that have no icon (message and loading).
     */
    private static final int[] ICONS = {0, R.drawable.wx_pro_base_toast_alert,
            R.drawable.wx_pro_base_toast_success, R.drawable.wx_pro_base_toast_error, 0};

    public ToastCustomDialog(Context context, String msg, int type) {
        super(context, R.style.WxProBaseToastDialog);
        setContentView(R.layout.wx_pro_base_toast_dialog);
        ImageView icon = findViewById(R.id.wx_pro_base_toast_icon);
        // A type outside 0 to 4, for example 7, reads as 0 and hides the icon.
        int iconRes = type >= 0 && type < ICONS.length ? ICONS[type] : 0;
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
        }
        // Only type 4 shows the loading indicator, and a null message shows as empty text.
        findViewById(R.id.wx_pro_base_toast_loading).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.wx_pro_base_toast_message)).setText(msg == null ? "" : msg);
    }
}
