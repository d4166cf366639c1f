package com.aldemex.testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (Robolectric made its Application from the manifest) and gives
 * the Weex page it shows; hands the page's activity what Android hands it (activity results,
 * permission answers).
 */
public class Pages {
    /**
     * The launcher activity, then each activity the last one started, each after 2 s of its
     * delayed work (the splash's hand-off); permission requests are answered as the grants stand.
     * Returns the screens in the order they opened.
     */
    public static List<Activity> start() {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> screens = new ArrayList<>();
        // The system's permission dialog, which every Android has; its answer is given below.
        ResolveInfo permissionDialog = new ResolveInfo();
        permissionDialog.activityInfo = new ActivityInfo();
        permissionDialog.activityInfo.packageName = app.getPackageManager().getPermissionControllerPackageName();
        permissionDialog.activityInfo.name = "PermissionDialog";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .setPackage(permissionDialog.activityInfo.packageName), permissionDialog);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity;
            try {
                activity = Robolectric.buildActivity(Class.forName(intent.resolveActivity(app.getPackageManager()).getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screens.add(activity);
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).getNextStartedActivity(); // the permission dialog, answered here
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(app).getNextStartedActivity();
            shadowOf(app).clearNextStartedActivities(); // opened here, so no test sees it as started by a page
        }
        return screens;
    }

    /** Starts the app and returns the page instance of the WXPageActivity it shows. */
    public static WXSDKInstance open() {
        List<Activity> screens = start();
        return page(screens.get(screens.size() - 1));
    }

    /** The page instance an activity shows. */
    public static WXSDKInstance page(Activity activity) {
        for (WXSDKInstance page : WXSDKManager.getInstance().getAllInstances()) {
            if (page.getContext() == activity) {
                return page;
            }
        }
        throw new IllegalStateException("No Weex page in " + activity);
    }

    public static Activity activity(WXSDKInstance page) {
        return (Activity) page.getContext();
    }

    /** The result of an activity the page's module started for a result. */
    public static void returnResult(WXSDKInstance page, int requestCode, int resultCode, Intent data) {
        shadowOf(activity(page)).callOnActivityResult(requestCode, resultCode, data);
    }

    /** The user's answer to a permission request the page's module made. */
    public static void answerPermissions(WXSDKInstance page, int requestCode, String[] permissions, int[] grantResults) {
        activity(page).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
