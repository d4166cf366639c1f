/*
 * A modal dialog that inflates a notice layout, shows caller-supplied text and offers two buttons.
 * The settings button reports to the listener given at construction, and both buttons close the
 * dialog through cancel().
 */
package org.solmera.plugin.image.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import org.solmera.plugin.image.R;

public class NotifySetPositioningDialog extends Dialog implements View.OnClickListener{

    private TextView notifyTextView;
    private View openSettingView;
    private View closeDialog;
    private OnClickSettingPermissionsListener listener;

    public NotifySetPositioningDialog(@NonNull Context context, int themeResId, OnClickSettingPermissionsListener listener) {
        super(context, themeResId);
        this.listener = listener;
        initView();
    }

    /**
     * Views are looked up right after setContentView, and the constructor calls this, so
     * setNoticeContent can rely on notifyTextView already being set.
     */
    private void initView(){
        setContentView(R.layout.image_notify_positioning_dialog);
        notifyTextView = findViewById(R.id.nofity_textview);
        openSettingView = findViewById(R.id.open_setting);
        closeDialog = findViewById(R.id.close_dialog);

        closeDialog.setOnClickListener(this);
        openSettingView.setOnClickListener(this);
    }

    public void setNoticeContent(String content){
        // A null content becomes an empty string, so the text view is cleared instead of being
        // passed null.
        notifyTextView.setText(content == null ? "" : content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_setting) {
            if (listener != null){
                listener.onClickSettingPermissions();
            }
            // The listener runs before cancel(); with a null listener the button only closes the
            // dialog.
            cancel();
        } else if (id == R.id.close_dialog) {
            cancel();
        }
    }

    public interface OnClickSettingPermissionsListener{
        void onClickSettingPermissions();
    }
}
