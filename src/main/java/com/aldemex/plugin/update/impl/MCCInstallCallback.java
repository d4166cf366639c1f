/*
 * Receives download progress and the outcome for a package, each reported with the UpdateLocalInfo
 * it concerns.
 */
package com.aldemex.plugin.update.impl;

import com.aldemex.plugin.update.module.UpdateLocalInfo;

/**
 * 下载与安装的回调
 */
public interface MCCInstallCallback {
    void downloadProgress(long current, long total);

    void downloadFail(UpdateLocalInfo local);

    void installComplete(UpdateLocalInfo local);

    /**
     * 补丁包设置为下次启动安装，本次不安装
     */
    void stopInstall(UpdateLocalInfo local);

    /**
     * 原生安装包已交给系统安装
     */
    void installNative(UpdateLocalInfo local);
}
