/* Stand-in for the JPush client SDK (not served): a notification the push service sent, as the
 * app's JPushMessageReceiver gets it (notificationExtras is the JSON of the custom fields). */
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public int notificationAlertType;
    public String notificationExtras;
}
