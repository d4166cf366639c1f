/*
 * Shows a dialog with a text notice and two buttons. The open-setting view calls the supplied
 * listener and then cancels the dialog; the close view only cancels it. The constructor inflates
 * the layout and wires the clicks, so setNoticeContent can be called right after construction.
 */
package org.solmera.plugin.camera.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import org.solmera.plugin.camera.R;

public class NotifySetPositioningDialog extends Dialog implements View.OnClickListener {

    private TextView notifyTextView;
    private View openSettingView, closeDialog;
    private OnClickSettingPermissionsListener listener;

    public interface OnClickSettingPermissionsListener {
        void onClickSettingPermissions();
    }

    public NotifySetPositioningDialog(@NonNull Context context, int themeResId, OnClickSettingPermissionsListener listener) {
        super(context, themeResId);
        this.listener = listener;
        initView();
    }

    private void initView() {
        setContentView(R.layout.camera_notify_positioning_dialog);
        notifyTextView = findViewById(R.id.nofity_textview);
        openSettingView = findViewById(R.id.open_setting);
        closeDialog = findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(this);
        openSettingView.setOnClickListener(this);
    }

    public void setNoticeContent(String content) {
        // Null becomes an empty string, so the text view never receives null.
        notifyTextView.setText(content == null ? "" : content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_setting) {
            // A null listener is allowed, and the dialog is still cancelled.
            if (listener != null) listener.onClickSettingPermissions();
            cancel();
        } else if (id == R.id.close_dialog) {
            cancel();
        }
    }

}
