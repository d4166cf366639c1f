/*
 * Turns ConstantTools string settings into typed project flags and values; each call reads the
 * current ConstantTools instance.
 */
package com.aldemex.weex.shell;

/**
 * 工程配置，取自BuildConfig（经ConstantTools读取）
 */
public class MccProjectConfig {

    public static boolean isUseJPush() {
        // Only the exact string "true" enables this; null or "TRUE" gives false.
        return "true".equals(ConstantTools.getInstance().isOpenPush);
    }

    public static boolean isDisplaySplash() {
        return "true".equals(ConstantTools.getInstance().isOpenIconAndSplash);
    }

    /** devDebug "2"：SD卡调试模式 */
    public static boolean isDevDebugSDCardMode() {
        // Modes "2" and "3" exclude each other; any other value, null included, means neither.
        return "2".equals(ConstantTools.getInstance().devDebug);
    }

    /** devDebug "3"：远程调试模式；其他值为assets/缓存模式 */
    public static boolean isDevDebugRemoteMode() {
        return "3".equals(ConstantTools.getInstance().devDebug);
    }

    public static String getAppId() {
        return ConstantTools.getInstance().mccId;
    }

    public static String getDebugRemotePath() {
        return ConstantTools.getInstance().debugRemotePath;
    }
}
