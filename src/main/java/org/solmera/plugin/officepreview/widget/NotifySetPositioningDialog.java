/*
 * Shows a notice asking the user to open location permission settings. One button reports the
 * choice through OnClickSettingPermissionsListener and then closes the dialog; the other only
 * closes it. The constructor stores the listener before initView wires both buttons to onClick,
 * and setNoticeContent works any time after construction.
 */
package org.solmera.plugin.officepreview.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import org.solmera.plugin.officepreview.R;

/**
 * 提示设置设备定位权限的dialog
 */
public class NotifySetPositioningDialog extends Dialog implements View.OnClickListener{
	private OnClickSettingPermissionsListener listener;

	private TextView notifyTextView;

	private View openSettingView;

	public NotifySetPositioningDialog(@NonNull Context context,
			int themeResId,
			OnClickSettingPermissionsListener listener
		) {
		super(context, themeResId);
		this.listener=listener;
		initView();
	}

	private void initView() {
		this.setContentView(R.layout.fp_notify_positioning_dialog);
		notifyTextView = findViewById(R.id.nofity_textview);
		openSettingView = findViewById(R.id.open_setting);
		closeDialog=findViewById(R.id.close_dialog);
		closeDialog.setOnClickListener(this);
		openSettingView.setOnClickListener(this);
	}

	public void setNoticeContent(String content) {
		notifyTextView.setText(content==null? "": content);
	}

	private View  closeDialog;
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id == R.id.open_setting){
			if(listener!=null){
				listener.onClickSettingPermissions();
			}
			// The dialog is cancelled even when no listener was given, so the settings button
			// always closes it.
			NotifySetPositioningDialog.this.cancel();
		}else if(id==R.id.close_dialog){
			NotifySetPositioningDialog.this.cancel();
		}

	}

	/**
	 * Called when the settings button is tapped, just before the dialog cancels.
	 */
	public interface OnClickSettingPermissionsListener {
		void onClickSettingPermissions();
	}

}
