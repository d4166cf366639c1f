/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * the runtime's adapters, its UI thread and its live page instances. */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXUserTrackAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    InitConfig config = new InitConfig();
    final List<WXSDKInstance> instances = new CopyOnWriteArrayList<>();

    public static WXSDKManager getInstance() {
        return instance;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public void setAccessibilityRoleAdapter(IWXAccessibilityRoleAdapter adapter) {
        // The stand-in draws no views, so it has nothing to hand the adapter to.
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return config.imgAdapter;
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return config.jsExceptionAdapter;
    }

    public IWXUserTrackAdapter getIWXUserTrackAdapter() {
        return config.utAdapter;
    }

    /** The page instances that are not destroyed yet, oldest first. */
    public List<WXSDKInstance> getAllInstances() {
        return instances;
    }
}
