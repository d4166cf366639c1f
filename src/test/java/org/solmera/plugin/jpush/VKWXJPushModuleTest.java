/*
 * Tests the jpush module's alias calls and its notification listeners. push() gives the device
 * alias user1, builds a NotificationMessage and delivers it with JPushInterface.pushNotification.
 * Each of these steps, and most module calls, is followed by idling the main looper so posted
 * callbacks run before the assertions. A notification is opened by sending the contentIntent that
 * the NotificationManager holds for its id. PushDao is read back to check that notification rows
 * are gone after delivery, and when no listener is set.
 */
package org.solmera.plugin.jpush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.solmera.plugin.jpush.db.PushDao;

import java.util.Arrays;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VKWXJPushModuleTest {
    private Application app;
    private WXSDKInstance page;

    @Before
    public void start() {
        // The app's start runs Weex, then push through JPushInit.
        app = RuntimeEnvironment.getApplication();
        page = Pages.open();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so callbacks posted by the module or the push
        // library have run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int res(Answers answers) {
        // Reads res from the newest answer.
        return ((JSONObject) answers.last()).getIntValue("res");
    }

    /** The service pushes a notification with these extras to the device with alias user1. */
    private NotificationMessage push(int id, String extras) {
        // The device takes alias user1 first, because pushNotification addresses the message by
        // that alias.
        JPushInterface.setAlias(app, 1, "user1");
        idle();
        NotificationMessage message = new NotificationMessage();
        message.notificationId = id;
        message.notificationTitle = "title";
        message.notificationExtras = extras;
        // true means the message was delivered to the alias.
        assertTrue(JPushInterface.pushNotification(app, "user1", message));
        idle();
        return message;
    }

    @Test
    public void setAliasAnswersOnceAndDeleteAliasAnswersItsOwnCallback() {
        Answers set = new Answers();
        page.callModuleMethod("jpush", "setAlias", "user1", set);
        idle();
        // setAlias answers exactly once, with res 1.
        assertEquals(1, set.values.size());
        assertEquals(1, res(set));

        Answers delete = new Answers();
        // deleteAlias answers its own callback. The later setAlias without a callback must not
        // answer the first call's Answers again, so set still holds one value.
        page.callModuleMethod("jpush", "deleteAlias", delete);
        page.callModuleMethod("jpush", "setAlias", "user2");
        idle();
        assertEquals(1, res(delete));
        assertEquals(1, set.values.size());
    }

    @Test
    public void refusedAliasAnswersFailureAndNullAliasAnswersNothing() {
        Answers refused = new Answers();
        // An alias containing a space is refused and answers res 2, while a null alias answers
        // nothing at all.
        page.callModuleMethod("jpush", "setAlias", "user 1", refused);
        Answers none = new Answers();
        page.callModuleMethod("jpush", "setAlias", null, none);
        idle();
        assertEquals(2, res(refused));
        assertTrue(none.values.isEmpty());
        // An empty alias is refused too, adding a second res 2 to the same collector.
        page.callModuleMethod("jpush", "setAlias", "", refused);
        idle();
        assertEquals(2, refused.values.size());
        assertEquals(2, res(refused));
    }

    @Test
    public void receivedNotificationsReachTheListenerOnceAndLeavePushDao() {
        Answers received = new Answers();
        page.callModuleMethod("jpush", "setOnNotificationReceiveListener", received);
        push(7, "{\"page\":\"a\"}");
        push(8, "{\"page\":\"b\"}");
        // Each notification's extras reach the receive listener once, in push order.
        assertEquals(Arrays.asList("{\"page\":\"a\"}", "{\"page\":\"b\"}"), received.values);
        // Rows of action type 1 are cleared from PushDao once the listener has them.
        assertTrue(new PushDao(app).queryAllNotificationByActionType(1).isEmpty());
    }

    @Test
    public void openedNotificationReachesTheOpenListenerAndBringsUpTheApp() throws Exception {
        // A launcher activity is registered so that getLaunchIntentForPackage resolves to a
        // component; the opened notification must start that same component.
        ComponentName launcher = new ComponentName(app, "com.aldemex.Launcher");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        ComponentName expected = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();

        Answers opened = new Answers();
        page.callModuleMethod("jpush", "setOnNotificationOpenListener", opened);
        push(7, "{\"page\":\"a\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the stored contentIntent of notification 7 acts as the user's tap on it.
        shadowOf(notifications).getNotification(7).contentIntent.send();
        idle();

        assertEquals(Collections.singletonList("{\"page\":\"a\"}"), opened.values);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(expected, started.getComponent());
        // The app is started from outside an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notificationOpenedBeforeThePageListensReachesTheListenerWhenSet() throws Exception {
        // The notification is opened before any open listener is set.
        push(7, "{\"page\":\"a\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(7).contentIntent.send();
        idle();
        Answers opened = new Answers();
        // Setting the listener delivers the waiting extras at once, with no looper idle needed.
        page.callModuleMethod("jpush", "setOnNotificationOpenListener", opened);
        assertEquals(Collections.singletonList("{\"page\":\"a\"}"), opened.values);
    }

    @Test
    public void withoutListenersNotificationRowsAreDropped() throws Exception {
        // With a null receive listener and no open listener there is nothing to deliver to, and
        // neither the received nor the opened row is kept in PushDao.
        page.callModuleMethod("jpush", "setOnNotificationReceiveListener", (Object) null);
        push(7, "{\"page\":\"a\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(7).contentIntent.send();
        idle();
        assertTrue(new PushDao(app).queryAll().isEmpty());
    }
}
