/*
 * JPush calls these callbacks itself. Each one turns the SDK's event into a broadcast through
 * LocalBroadcastManager, so only receivers registered with it in this app's process see them.
 * Notification callbacks first write a PushModel through save and then announce it, so a listener
 * reacting to the broadcast can already read the row. The application context is used for both the
 * broadcast manager and the DAO.
 */
package org.solmera.plugin.jpush.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.solmera.plugin.jpush.db.PushDao;

/**
 * Receives JPush results and notifications and hands them to VKWXJPushModule: alias results as
 * CHANGE_ALIAS_RETURN, notifications as PushDao rows (action type 1 received, 2 opened) announced
 * by RECEIVE_NOTIFICATION / OPEN_NOTIFICATION. An opened notification also brings the app up.
 */
public class PushReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Logs the alias and error code of every alias operation, success or not.
        Log.i("push_JIGUANG", "JPush 别名结果：" + jPushMessage.getAlias() + " " + jPushMessage.getErrorCode());
        // A delete reports no alias.
        Intent intent = new Intent("CHANGE_ALIAS_RETURN");
        intent.putExtra("IS_CLEAR_ALIAS", jPushMessage.getAlias() == null);
        // Error code 0 means success; any other code sends false.
        intent.putExtra("SET_ALIAS_RESULT", jPushMessage.getErrorCode() == 0);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // Saved before the broadcast so listeners find the row in PushDao.
        save(context, 1, message);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("RECEIVE_NOTIFICATION"));
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        save(context, 2, message);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("OPEN_NOTIFICATION"));

        // Null when the package has no launcher activity, in which case nothing is started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Starting an activity from a non-activity context requires the new-task flag.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /**
     * Copies the SDK message into a new PushModel and stores it through a PushDao made for this
     * one call.
     */
    private void save(Context context, int actionType, NotificationMessage message) {
        PushModel model = new PushModel();
        model.setActionType(actionType);
        model.setNotificationId(message.notificationId);
        model.setContentTitle(message.notificationTitle);
        model.setMsgId(message.msgId);
        model.setExtra(message.notificationExtras);
        model.setAlert(message.notificationContent);
        // The SDK gives the alert type as an int, while PushModel keeps it as text.
        model.setAlertType(String.valueOf(message.notificationAlertType));
        new PushDao(context.getApplicationContext()).insertOrUpdate(model);
    }
}
