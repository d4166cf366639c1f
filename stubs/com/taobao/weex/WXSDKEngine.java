/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * starts the runtime and keeps the modules registered by name. */
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final ConcurrentHashMap<String, Class<? extends WXModule>> modules = new ConcurrentHashMap<>();

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().config = config;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName + " " + moduleClass);
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    static Class<? extends WXModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }
}
