/*
 * Downloads an upgrade package, reports its progress and failure, checks the file's MD5 and then
 * installs it. downloadAndInstall marks the stored record as downloading and queues the file with
 * MccDownloadExecutor. Its callback drives a progress notification, ACTION_DOWNLOAD_PROGRESS
 * broadcasts and the install callback read from UpdateManager; on success it hands off to
 * downloadComplete and then installUpgradePackage. The static notificationManager and notification
 * are written by createDownloadNotification and read by closeNotification, so closing only has an
 * effect after a notification has been created. installUpgradePackage sends ACTION_CLOSE_DIALOG on
 * every exit.
 */
package com.aldemex.plugin.update.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.orhanobut.logger.Logger;
import com.aldemex.plugin.update.R;
import com.aldemex.plugin.update.download.MccDownloadExecutor;
import com.aldemex.plugin.update.impl.MCCInstallCallback;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.net.FileCallback;
import com.aldemex.plugin.update.util.MCCUpdateConstant;
import com.aldemex.plugin.update.util.MCCUpdateUtils;

import java.io.File;

import okhttp3.Response;

/**
 * 下载与安装管理
 */

public class DownloadInstallManager {
    private static final String NOTIFICATION_CHANNEL_ID = "aldemex_update_notification_channel_id";
    private static final String NOTIFICATION_CHANNEL_NAME = "aldemex_update_notification_channel_name";
    /**
     * Single fixed ID, so each progress update replaces the same notification and
     * closeNotification cancels that one.
     */
    private static final int NOTIFICATION_ID = 8888;


    private static NotificationManager notificationManager;
    private static Notification notification;

    public static void downloadAndInstall(final Context context, final UpdateLocalInfo updateLocalInfo) {
        Logger.i("marvin", "downloadFile 下载升级的安装包 升级版本:" + updateLocalInfo.getNewVersion() + " 当前版本：" + updateLocalInfo.getPreVersion() + " 下载状态:" + updateLocalInfo.getDownloadStatus());

        // The status is set and saved before the file is queued, so the stored record shows a
        // download in progress before any callback runs.
        updateLocalInfo.setDownloadStatus(MCCUpdateConstant.FILE_STATUS_DOWNLOADING);
        UpdateTools.saveUpdateLocalInfo(context, updateLocalInfo);
        MccDownloadExecutor.getInstance().addDownloadFile(false, updateLocalInfo.getRemotePath(), updateLocalInfo.getFileSize(), updateLocalInfo.getLocalPath(), new FileCallback() {

            // Last whole percent reported; downloadProgress compares against it so the
            // notification, broadcast and callback fire only when the percent changes.
            int preDownloadApkProgress = 0;
            @Override
            public void beforeDownload() {
                // Reset to 0 so later progress compares against a fresh start, and the 0%
                // notification and broadcast appear before any data arrives.
                preDownloadApkProgress = 0;
                createDownloadNotification(context, updateLocalInfo, preDownloadApkProgress);

                Intent intent = new Intent(MCCUpdateConstant.ACTION_DOWNLOAD_PROGRESS);
                intent.putExtra(MCCUpdateConstant.KEY_PROGRESS, preDownloadApkProgress);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                // The MD5 is computed from the file on disk at getLocalPath, the same path that
                // was given to the executor.
                String localMd5 = MCCUpdateUtils.getFileMD5(new File(updateLocalInfo.getLocalPath()));
                Logger.i("marvin", "downloadFile 下载完成 MD5:" + updateLocalInfo.getMd5() + " 本地MD5：" + localMd5 + " length："+new File(updateLocalInfo.getLocalPath()).length());
                //检查下载完整性
                if(TextUtils.isEmpty(updateLocalInfo.getMd5()) || updateLocalInfo.getMd5().equals(localMd5)){
                    // A null or empty expected MD5 skips the check and the file is accepted;
                    // otherwise the two hash strings must be equal.
                    downloadComplete(context,updateLocalInfo);
                    closeNotification();
                }
                else{
                    // A mismatch reuses the failure path with code -1 and count 0, so the record
                    // is saved as failed, both failure broadcasts go out, the callback hears
                    // downloadFail and the notification is closed.
                    onError(-1,0,new Exception("下载的安装包不完整"));
                }
            }

            @Override
            public boolean onError(int errorCode, int errorCount, Exception e) {
                Logger.i("marvin", "downloadFile 下载失败:" + e.getMessage());
                e.printStackTrace();

                Intent testFailIntent = new Intent("MCC_DOWNLOAD_TEST_FAIL");
                // A null exception message is replaced with fixed text, so the msg extra on this
                // broadcast is never null.
                testFailIntent.putExtra("msg",e.getMessage()==null?"e.getMessage() is null":e.getMessage());
                LocalBroadcastManager.getInstance(context).sendBroadcast(testFailIntent);


                updateLocalInfo.setDownloadStatus(MCCUpdateConstant.FILE_STATUS_DOWNLOAD_FAIL);
                UpdateTools.saveUpdateLocalInfo(context, updateLocalInfo);

                Intent intent = new Intent(MCCUpdateConstant.ACTION_DOWNLOAD_FAIL);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // The callback is read from UpdateManager when the failure happens, not when the
                // download started, so whichever callback is registered at that moment is
                // notified.
                MCCInstallCallback callback = UpdateManager.getInstance().getInstallWidgetCallback();
                Logger.i("marvin","更新回调，callback:"+callback);
                if (callback != null) {
                    callback.downloadFail(updateLocalInfo);
                }
                closeNotification();
                return false;
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize) {
                Logger.i("marvin", "downloadProgress currentSize："+currentSize+" "+totalSize);
                // A total of 0 would divide by zero, so such events report no progress at all.
                if(totalSize != 0){
                    // Multiplying before dividing, in long, gives the floored whole percent: 512
                    // of 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int) (currentSize*100/totalSize);
                    // Only a change of whole percent passes, so one download yields at most about
                    // a hundred updates however often the executor reports.
                    if(preDownloadApkProgress != progress){
                        MCCInstallCallback callback = UpdateManager.getInstance().getInstallWidgetCallback();
                        if (callback != null) {
                            callback.downloadProgress(currentSize, totalSize);
                        }
                        preDownloadApkProgress = progress;

                        createDownloadNotification(context, updateLocalInfo, progress);

                        Intent intent = new Intent(MCCUpdateConstant.ACTION_DOWNLOAD_PROGRESS);
                        intent.putExtra(MCCUpdateConstant.KEY_PROGRESS, progress);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Marks the record as fully downloaded and not yet installed, stores it, then installs it.
     * resetUpdateDatabase runs before the save, so it cannot remove this record.
     */
    public static void downloadComplete(Context context,UpdateLocalInfo updateLocalInfo){
        updateLocalInfo.setDownloadStatus(MCCUpdateConstant.FILE_STATUS_DOWNLOAD_OVER);
        updateLocalInfo.setIsInstall(false);
        UpdateTools.resetUpdateDatabase(context);
        UpdateTools.saveUpdateLocalInfo(context, updateLocalInfo);
        UpdateTools.getLastVersionInstallable(context);
        installUpgradePackage(context, updateLocalInfo);
    }

    /**
     * 关闭通知栏提示
     */
    private static void closeNotification(){
        // notificationManager stays null until createDownloadNotification runs, so a failure
        // before beforeDownload makes this a no-op.
        if(notificationManager != null){
            notificationManager.cancel(NOTIFICATION_ID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later the channel is deleted too; createDownloadNotification
                // creates it again on its next call.
                notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
            }
        }
    }

    private static void createDownloadNotification(final Context context, final UpdateLocalInfo updateInfo,int progress){
        // Kept in a static field so closeNotification, which has no Context, can cancel the
        // notification.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a channel, so the channel is created, or
            // reused by its ID, before each build.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID).setContentTitle("准备下载...").setContentText("准备下载...")
                    .setWhen(System.currentTimeMillis()).setSmallIcon(context.getApplicationInfo().icon)
                    .setAutoCancel(true).build();
            // FLAG_ONLY_ALERT_ONCE keeps repeated notify calls with the same ID from alerting
            // again.
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        } else {
            notification = new Notification();
            notification.icon = context.getApplicationInfo().icon;
            notification.tickerText = "准备下载...";
            notification.when = System.currentTimeMillis();
            // Before O, FLAG_NO_CLEAR keeps the user from swiping the notification away while the
            // download runs.
            notification.flags = Notification.FLAG_NO_CLEAR;
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.update_notification_download);
        contentView.setImageViewResource(R.id.icon_iv, context.getApplicationInfo().icon);
        contentView.setTextViewText(R.id.title_tv, "正在下载中");
        contentView.setProgressBar(R.id.progress_pb,100,progress,false);
        contentView.setTextViewText(R.id.content_tv,progress+"%");
        notification.contentView = contentView;
        // Posting again under the same ID replaces the previous notification instead of adding a
        // new one.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private static void createDownloadNotification(final UpdateLocalInfo updateInfo,int progress){
    }

    public static void installUpgradePackage(final Context context, UpdateLocalInfo updateLocalInfo) {
        // Uses whatever install callback UpdateManager holds now; it may be null, which the
        // three-argument overload accepts.
        MCCInstallCallback callback = UpdateManager.getInstance().getInstallWidgetCallback();
        installUpgradePackage(context, updateLocalInfo, callback);
    }

    public static void installUpgradePackage(final Context context, UpdateLocalInfo updateLocalInfo, MCCInstallCallback callback) {
        try {
            //补丁包设置为下次启动安装时，停止本次安装
            if (updateLocalInfo.isPatch() && updateLocalInfo.isInstallNextStart()) {
                // A patch flagged to install on next start is not installed now; the callback only
                // hears stopInstall, and the finally block still sends the close-dialog broadcast.
                if (callback != null) {
                    callback.stopInstall(updateLocalInfo);
                }
                return;
            }
            UpdateTools.install(context, updateLocalInfo, callback);
            // Runs only after install returns; if install throws, this is skipped but the
            // broadcast below is still sent.
            UpdateTools.resetUpdateDatabase(context);
        } finally {
            Logger.i("marvin", "发送关闭更新框广播");
            // Sent from finally, so the update dialog is told to close on the early return, after
            // install, and when install throws.
            Intent closeIntent = new Intent(MCCUpdateConstant.ACTION_CLOSE_DIALOG);
            LocalBroadcastManager.getInstance(context).sendBroadcast(closeIntent);
        }


    }
}
