/*
 * Shows a package's update notes in an Activity and, on confirm, starts the download and install
 * through DownloadInstallManager. Progress, failure and close requests arrive as local broadcasts,
 * registered in onCreate and unregistered in onDestroy. For a forced update the user cannot leave:
 * cancel is hidden and back is ignored.
 */
package com.aldemex.plugin.update.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.plugin.update.R;
import com.aldemex.plugin.update.manager.DownloadInstallManager;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.util.MCCUpdateConstant;

/**
 * 更新提示框：显示更新内容，确认后下载并显示进度；强制更新不能取消
 */
public class CheckVersionDialog extends Activity {
    private UpdateLocalInfo updateLocalInfo;
    private ProgressBar progressBar;
    private TextView statusView;
    private Button confirmButton;

    /**
     * The filter holds three actions, so the last branch handles only the download-failure action.
     * It re-enables confirm so the user can try again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MCCUpdateConstant.ACTION_CLOSE_DIALOG.equals(intent.getAction())) {
                finish();
            } else if (MCCUpdateConstant.ACTION_DOWNLOAD_PROGRESS.equals(intent.getAction())) {
                // Progress is an int extra, 0 when absent, shown both on the bar and in the
                // formatted status text.
                int progress = intent.getIntExtra(MCCUpdateConstant.KEY_PROGRESS, 0);
                progressBar.setProgress(progress);
                statusView.setText(getString(R.string.mcc_update_downloading, progress));
            } else {
                statusView.setText(R.string.mcc_update_download_fail);
                confirmButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_check_version);
        Bundle bundle = getIntent().getBundleExtra(MCCUpdateConstant.KEY_PARAMS_BUNDLE);
        // The bundle needs this module's class loader to rebuild the UpdateLocalInfo parcelable.
        bundle.setClassLoader(UpdateLocalInfo.class.getClassLoader());
        updateLocalInfo = bundle.getParcelable(MCCUpdateConstant.KEY_UPGRADE_PACKAGE_INFO);
        progressBar = findViewById(R.id.update_progress_pb);
        statusView = findViewById(R.id.update_status_tv);
        confirmButton = findViewById(R.id.update_confirm_btn);
        ((TextView) findViewById(R.id.update_content_tv)).setText(updateLocalInfo.getUpdateContent());
        View cancelButton = findViewById(R.id.update_cancel_btn);
        // Touching outside never closes the dialog, whether or not the update is forced.
        setFinishOnTouchOutside(false);
        if (updateLocalInfo.isForceUpdate()) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps start only one download; a failure broadcast
                // enables it again.
                confirmButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Passes the application context, which outlives this Activity.
                DownloadInstallManager.downloadAndInstall(getApplicationContext(), updateLocalInfo);
            }
        });

        IntentFilter filter = new IntentFilter(MCCUpdateConstant.ACTION_CLOSE_DIALOG);
        filter.addAction(MCCUpdateConstant.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(MCCUpdateConstant.ACTION_DOWNLOAD_FAIL);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed for forced updates; otherwise it finishes as usual.
        if (!updateLocalInfo.isForceUpdate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would keep a reference to
        // the destroyed Activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
