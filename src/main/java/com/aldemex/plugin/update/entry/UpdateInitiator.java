/*
 * Carries one fixed set of update settings and turns it into what a version check needs: a
 * validity test, the JSON body sent to the server, the server URL and the folder where patches are
 * unpacked.
 */
package com.aldemex.plugin.update.entry;

import android.content.Context;
import android.text.TextUtils;

import com.aldemex.plugin.update.util.MCCUpdateConstant;
import com.aldemex.weex.util.FileCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新的配置：appId、当前版本、服务器类型、包环境类型
 */
public class UpdateInitiator {
    private final Context context;
    private final String appId;
    private final String appVersion;
    private final String serverType;
    private final String envType;
    private final String versionLock;
    private final boolean isDefine;

    /**
     * Package-private; instances are made through MCCUpdateBuilder.build.
     */
    UpdateInitiator(Context context, String appId, String appVersion, String serverType, String envType, String versionLock, boolean isDefine) {
        this.context = context;
        this.appId = appId;
        this.appVersion = appVersion;
        this.serverType = serverType;
        this.envType = envType;
        this.versionLock = versionLock;
        this.isDefine = isDefine;
    }

    /**
     * versionLock and isDefine are optional. The other four must be present, and an empty string
     * counts as missing.
     */
    public boolean configIsValid() {
        return context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appVersion)
                && !TextUtils.isEmpty(serverType) && !TextUtils.isEmpty(envType);
    }

    /**
     * 检查更新时提交给服务端的内容
     */
    public String toJsonString() {
        // JSONObject.put with a null value leaves the key out, so a missing versionLock is not
        // sent. Example:
        // {"appId":"a","version":"1.0","platform":"android","serverType":"prod","envType":"e","isDefine":false}.
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("version", appVersion);
            json.put("platform", "android");
            json.put("serverType", serverType);
            json.put("envType", envType);
            json.put("versionLock", versionLock);
            json.put("isDefine", isDefine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getServerUrl() {
        // Reads the static isReleaseServer at call time, not this object's serverType, so a later
        // setServerType on the builder changes the URL of an initiator that is already built.
        return MCCUpdateBuilder.serverUrl(MCCUpdateBuilder.isReleaseServer ? MCCUpdateConstant.UPDATE_URL_RELEASE : MCCUpdateConstant.UPDATE_URL_TEST);
    }

    /**
     * 补丁包解压到 Weex 页面加载的文件夹
     */
    public String getUnzipLocalPath() {
        return FileCache.getWeexFilePath(context, appId);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
