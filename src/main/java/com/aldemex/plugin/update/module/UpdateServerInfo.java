/*
 * A read-only view of the server's answer to a version check, filled only by parseFromJson.
 */
package com.aldemex.plugin.update.module;

import org.json.JSONObject;

/**
 * 服务端返回的新版本信息
 */
public class UpdateServerInfo {
    private String version;
    private String appUrl;
    private String pkgMD5;
    private String updateHints;
    //更新方式 MCCUpdateConstant.UPDATE_TYPE_*
    private int method;
    //安装时机 MCCUpdateConstant.INSTALL_TYPE_*
    private int completeTrigger;
    //下载网络限制 MCCUpdateConstant.DOWNLOAD_NET_*
    private int networkRequire;
    //是否为weex补丁包
    private boolean isPatch;
    //是否有新版本
    private boolean isUpdated;

    /**
     * Missing strings become null, missing ints 0 and missing booleans false. optInt also accepts
     * numeric strings, so "method":"2" gives 2. Example: {"version":"2.0","isUpdated":true} yields
     * appUrl null, method 0 and isPatch false.
     */
    public static UpdateServerInfo parseFromJson(JSONObject json) {
        // A null object gives null rather than an empty result.
        if (json == null) {
            return null;
        }
        UpdateServerInfo info = new UpdateServerInfo();
        info.version = json.optString("version", null);
        info.appUrl = json.optString("appUrl", null);
        info.pkgMD5 = json.optString("pkgMD5", null);
        info.updateHints = json.optString("updateHints", null);
        info.method = json.optInt("method");
        info.completeTrigger = json.optInt("completeTrigger");
        info.networkRequire = json.optInt("networkRequire");
        info.isPatch = json.optBoolean("isPatch");
        info.isUpdated = json.optBoolean("isUpdated");
        return info;
    }

    public String getVersion() {
        return version;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getPkgMD5() {
        return pkgMD5;
    }

    public String getUpdateHints() {
        return updateHints;
    }

    public int getMethod() {
        return method;
    }

    public int getCompleteTrigger() {
        return completeTrigger;
    }

    public int getNetworkRequire() {
        return networkRequire;
    }

    public boolean isPatch() {
        return isPatch;
    }

    public boolean isUpdated() {
        return isUpdated;
    }
}
