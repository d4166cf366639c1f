package com.aldemex.testing;

import android.app.Activity;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens a Weex page whose script the test plays. */
public class Pages {
    public static WXSDKInstance open() {
        WeexPluginContainer.loadAll(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new WXSDKInstance(activity);
    }
}
