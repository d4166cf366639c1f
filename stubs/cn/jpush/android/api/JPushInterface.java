/* Stand-in for the JPush client SDK and its push service (not served; the service is a server
 * that commands devices). The SDK side is what the app calls: init registers this device with the
 * service, setAlias / deleteAlias change the alias the service keeps for it. The service answers
 * each alias operation, and delivers each notification, by a broadcast to the app's
 * JPushMessageReceiver (action ACTION_RECEIVE_MESSAGE, the app's package as package and category,
 * the permission <package>.permission.JPUSH_MESSAGE). A device that has not called init gets no
 * answer. An alias is refused as the service refuses it: error 6003 when it holds other than
 * letters, digits, '_', Chinese characters and @!#$&*+=.| (an empty one too), 6004 when it is
 * longer than 40 bytes.
 *
 * The service side, for tests: pushNotification(context, alias, message) is the service pushing a
 * notification to the devices with that alias (null: to every device). The SDK shows it in the
 * notification bar and reports it arrived; tapping it (sending its contentIntent) reports it
 * opened. */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        device(context).edit().putBoolean("registered", true).apply();
        if (debug) {
            Log.d(TAG, "registered " + context.getPackageName());
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (!device(context).getBoolean("registered", false)) {
            Log.w(TAG, "setAlias before init");
            return;
        }
        int errorCode = alias == null || !alias.matches("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]+") ? 6003
                : alias.getBytes(StandardCharsets.UTF_8).length > 40 ? 6004 : 0;
        if (errorCode == 0) {
            device(context).edit().putString("alias", alias).apply();
        }
        report(context, JPushMessageReceiver.REPORT_ALIAS, new JPushMessage(alias, errorCode));
    }

    public static void deleteAlias(Context context, int sequence) {
        if (!device(context).getBoolean("registered", false)) {
            Log.w(TAG, "deleteAlias before init");
            return;
        }
        device(context).edit().remove("alias").apply();
        report(context, JPushMessageReceiver.REPORT_ALIAS, new JPushMessage(null, 0));
    }

    /** The service pushes a notification to the devices with this alias (null: all); true when this device gets it. */
    public static boolean pushNotification(Context context, String alias, NotificationMessage message) {
        SharedPreferences device = device(context);
        if (!device.getBoolean("registered", false) || (alias != null && !alias.equals(device.getString("alias", null)))) {
            return false;
        }
        PendingIntent open = PendingIntent.getBroadcast(context, message.notificationId,
                intent(context, JPushMessageReceiver.REPORT_OPENED, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(message.notificationId, notification);
        report(context, JPushMessageReceiver.REPORT_ARRIVED, message);
        return true;
    }

    private static SharedPreferences device(Context context) {
        return context.getSharedPreferences("jpush_device", Context.MODE_PRIVATE);
    }

    private static Intent intent(Context context, String report, Serializable message) {
        return new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_REPORT, report)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message);
    }

    private static void report(Context context, String report, Serializable message) {
        if (debug) {
            Log.d(TAG, report + " " + message);
        }
        context.sendBroadcast(intent(context, report, message), context.getPackageName() + ".permission.JPUSH_MESSAGE");
    }
}
