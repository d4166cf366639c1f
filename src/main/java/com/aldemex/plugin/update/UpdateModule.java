/*
 * Passes string options to the shared MCCUpdateBuilder, then starts a version check from a
 * snapshot of that builder, so initUpdate must run before checkVersion for the check to see the
 * settings.
 */
package com.aldemex.plugin.update;

import android.content.Context;

import com.aldemex.plugin.update.entry.MCCUpdateBuilder;
import com.aldemex.plugin.update.impl.MCCInstallCallback;
import com.aldemex.plugin.update.manager.MCCUpdateManager;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;

/**
 * 更新入口：initUpdate 设置更新配置，checkVersion 检查更新
 */
public class UpdateModule {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param options  {appId, version, serverType, envType, versionLock, isDefine}
     * @param callback 调用方都传null
     */
    public void initUpdate(String options, JSCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject(options);
        } catch (Exception e) {
            // Malformed options fall back to an empty object, so every string setting becomes null
            // and isDefine false instead of an exception escaping here.
            json = new JSONObject();
        }
        // Needs setContext to have run first, because the builder's setContext calls
        // getApplicationContext on the stored context.
        MCCUpdateBuilder.getBuilder().setContext(context)
                .setAppId(json.optString("appId", null))
                .setAppVersion(json.optString("version", null))
                .setServerType(json.optString("serverType", null))
                .setEnvType(json.optString("envType", null))
                .setVersionLock(json.optString("versionLock", null))
                .setDefine(json.optBoolean("isDefine"));
    }

    /**
     * 检查更新，有更新时下载或打开更新框
     *
     * @param callback        调用方都传null
     * @param installCallback 安装回调，可null
     */
    public void checkVersion(JSCallback callback, MCCInstallCallback installCallback) {
        // build() copies the builder's current values into a new UpdateInitiator on each call.
        MCCUpdateManager.checkVersion(context, MCCUpdateBuilder.getBuilder().build(), installCallback);
    }
}
