/*
 * Keeps update settings in one shared builder whose setters chain, and build copies them into an
 * UpdateInitiator. The environment type and the release-server flag are static fields, read by
 * build and by UpdateInitiator.getServerUrl. serverUrl lets a system property redirect any URL's
 * scheme, host and port.
 */
package com.aldemex.plugin.update.entry;

import android.content.Context;

import java.util.regex.Matcher;

/**
 * 更新配置，由 UpdateModule.initUpdate 设置
 */
public class MCCUpdateBuilder {
    /**
     * 指向更新服务器的系统属性，如 http://127.0.0.1:8080，替换各地址中的协议、主机与端口；未设置时使用常量中的地址
     */
    public static final String SERVER_PROPERTY = "mcc.update.server";
    public static String envTypeString;
    public static boolean isReleaseServer;
    private static final MCCUpdateBuilder builder = new MCCUpdateBuilder();
    private Context context;
    private String appId;
    private String appVersion;
    private String serverType;
    private String versionLock;
    private boolean isDefine;

    public static MCCUpdateBuilder getBuilder() {
        return builder;
    }

    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/]+", Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    public MCCUpdateBuilder setContext(Context context) {
        // Stores the application context, so the shared builder does not keep the caller's
        // context.
        this.context = context.getApplicationContext();
        return this;
    }

    public MCCUpdateBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public MCCUpdateBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * @param serverType 更新服务器类型，prod 为正式环境
     */
    public MCCUpdateBuilder setServerType(String serverType) {
        this.serverType = serverType;
        // An exact, case-sensitive match, so null or "Prod" makes it false.
        isReleaseServer = "prod".equals(serverType);
        return this;
    }

    public MCCUpdateBuilder setEnvType(String envType) {
        envTypeString = envType;
        return this;
    }

    public MCCUpdateBuilder setVersionLock(String versionLock) {
        this.versionLock = versionLock;
        return this;
    }

    public MCCUpdateBuilder setDefine(boolean isDefine) {
        this.isDefine = isDefine;
        return this;
    }

    public UpdateInitiator build() {
        return new UpdateInitiator(context, appId, appVersion, serverType, envTypeString, versionLock, isDefine);
    }
}
