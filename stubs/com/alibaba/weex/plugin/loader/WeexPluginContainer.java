/* Stand-in for the Weex plugin loader (not served; the real one is generated at build time from
 * the @WeexModule classes): reads the module classes from the app's asset "weexPlugins", one class
 * name a line, and registers each under its @WeexModule name. A class that is not in the app is
 * passed over. */
package com.alibaba.weex.plugin.loader;

import android.content.Context;
import android.util.Log;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WeexPluginContainer {
    private static final String TAG = "WeexPluginContainer";

    public static void loadAll(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("weexPlugins"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    Class<? extends WXModule> moduleClass = Class.forName(line).asSubclass(WXModule.class);
                    WXSDKEngine.registerModule(moduleClass.getAnnotation(WeexModule.class).name(), moduleClass);
                } catch (Exception e) {
                    Log.w(TAG, "Plugin module not loaded: " + line, e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "No plugin list", e);
        }
    }
}
