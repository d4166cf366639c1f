/*
 * Keeps, in one process-wide instance, whether Weex pages load from bundled assets or from the
 * downloaded cache and whether that setup has finished. It builds index.js start-page URLs for the
 * assets, cache and SD card modes, and returns the configured remote address for remote mode.
 */
package com.aldemex.weex.shell.util;

import android.content.Context;

import com.aldemex.weex.WeexCoreManager;
import com.aldemex.weex.shell.MccProjectConfig;

/**
 * Weex资源配置：使用assets还是缓存中的文件，以及各模式的首页地址
 */
public class WeexConfig {
    private static final String START_PAGE = "index.js";
    private static final WeexConfig instance = new WeexConfig();
    /**
     * Volatile so that a value set on one thread is seen by the others.
     */
    private volatile boolean useAssets;
    private volatile boolean initComplete;

    private WeexConfig() {
    }

    public static WeexConfig getInstance() {
        return instance;
    }

    public void initAssetsCache(boolean useAssets) {
        this.useAssets = useAssets;
        // Choosing a source resets completion, so initComplete must be called again after setup.
        initComplete = false;
    }

    public void initComplete() {
        initComplete = true;
    }

    public boolean isInitComplete() {
        return initComplete;
    }

    public String getStartPage(Context context) {
        return useAssets ? WeexCoreManager.getAssetsURL(START_PAGE) : getCacheStartPage(context);
    }

    public String getCacheStartPage(Context context) {
        return WeexCoreManager.getCacheUrl(context, START_PAGE, MccProjectConfig.getAppId());
    }

    public String getSDCardStartPage() {
        return WeexCoreManager.getSdCardURL(START_PAGE);
    }

    public String getRemoteStartPage() {
        return MccProjectConfig.getDebugRemotePath();
    }
}
