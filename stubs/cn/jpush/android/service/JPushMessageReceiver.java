/* Stand-in for the JPush client SDK (not served): the base of the app's receiver. The SDK and
 * service (JPushInterface) report to it by a broadcast of ACTION_RECEIVE_MESSAGE, sent to the app's
 * package with the category of the package name, which the app's manifest declares for its
 * subclass; onReceive hands each report to the callback it is for. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REPORT = "report";
    public static final String EXTRA_MESSAGE = "message";
    public static final String REPORT_ALIAS = "alias";
    public static final String REPORT_ARRIVED = "arrived";
    public static final String REPORT_OPENED = "opened";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String report = intent.getStringExtra(EXTRA_REPORT);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (REPORT_ALIAS.equals(report)) {
            onAliasOperatorResult(context, (JPushMessage) message);
        } else if (REPORT_ARRIVED.equals(report)) {
            onNotifyMessageArrived(context, (NotificationMessage) message);
        } else if (REPORT_OPENED.equals(report)) {
            onNotifyMessageOpened(context, (NotificationMessage) message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
