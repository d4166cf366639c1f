/*
 * Collects the update plugin's shared constants: preference keys, the action names and extra key
 * used to refresh or close an already created progress dialog, and integer codes for download
 * state, update type, package type, install timing and network limits. It also holds the endpoint
 * strings for the update and version checks. Codes within each group are distinct plain ints
 * compared by value.
 */
package com.aldemex.plugin.update.util;

public class MCCUpdateConstant {

    //sp文件key
    public static final String KEY_PARAMS_BUNDLE          = "KEY_PARAMS_BUNDLE";
    public static final String KEY_UPGRADE_PACKAGE_INFO   = "KEY_UPGRADE_PACKAGE_INF0";
    //已创建dialog刷新使用
    public static final String KEY_PROGRESS               = "KEY_PROGRESS";
    public static final String ACTION_CLOSE_DIALOG        = "ACTION_CLOSE_DIALOG";
    public static final String ACTION_DOWNLOAD_PROGRESS   = "ACTION_DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_FAIL       = "ACTION_DOWNLOAD_FAIL";

    //下载状态
    public static final int    FILE_STATUS_NO_DOWNLOAD    = 0;
    public static final int    FILE_STATUS_DOWNLOADING    = 1;
    public static final int    FILE_STATUS_DOWNLOAD_OVER  = 2;
    public static final int    FILE_STATUS_DOWNLOAD_FAIL  = -1;

    //更新类型 更新方式(0：强制更新；1:复杂更新；2:静默更新；)
    public static final int UPDATE_TYPE_FORCE = 0;
    public static final int UPDATE_TYPE_NOTIFY = 1;
    public static final int UPDATE_TYPE_SILENCE = 2;

    //安装类型 - 安装包类型(1：原生，2：weex)
    public static final int UPGRADE_PACKAGE_TYPE_NATIVE = 1;
    public static final int UPGRADE_PACKAGE_TYPE_WEEX = 2;

    //安装时机(0：下次启动安装；1:立刻安装)
    public static final int INSTALL_TYPE_NEXT_START = 0;
    public static final int INSTALL_TYPE_NOW = 1;

    //下载网络限制(0: 任意网络，1:仅wifi，2:仅手机网络 )
    public static final int DOWNLOAD_NET_ALL = 0;
    public static final int DOWNLOAD_NET_ONLY_WIFI = 1;
    public static final int DOWNLOAD_NET_ONLY_4G = 2;

    // 大包检查 -- 测试环境
    public static final String UPDATE_URL_TEST = "http://203.0.113.10/appservice/appVersion/checkUpdate";
    // 大包检查 -- 正式环境
    public static final String UPDATE_URL_RELEASE = "http://release.example/appservice/appVersion/checkUpdate";

    // 版本检查 -- 正式环境
    public static final String GET_VERSION_INFO_RELEASE = "http://203.0.113.10:18081/appVersion/getVersionInfoList";
    // 版本检查 -- 测试环境
    public static final String GET_VERSION_INFO_TEST = "http://203.0.113.10:18081/appVersion/getVersionInfoList";
}
