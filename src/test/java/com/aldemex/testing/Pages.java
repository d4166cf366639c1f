package com.aldemex.testing;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens a Weex page whose script the test plays, and hands the page's activity what Android hands
 * it (activity results, permission answers).
 */
public class Pages {
    public static WXSDKInstance open() {
        WeexPluginContainer.loadAll(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new WXSDKInstance(activity);
    }

    public static Activity activity(WXSDKInstance page) {
        return (Activity) page.getContext();
    }

    /** The result of an activity the page's module started for a result. */
    public static void returnResult(WXSDKInstance page, int requestCode, int resultCode, Intent data) {
        page.onActivityResult(requestCode, resultCode, data);
    }

    /** The user's answer to a permission request the page's module made. */
    public static void answerPermissions(WXSDKInstance page, int requestCode, String[] permissions, int[] grantResults) {
        page.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
