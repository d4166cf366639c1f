package com.aldemex.plugin.update.impl;

import com.aldemex.plugin.update.module.UpdateServerInfo;

/**
 * 只检查更新的回调
 */
public interface MccCheckUpgradeListener {
    /**
     * @param updateInfo 新版本信息，没有新版本时为null
     */
    void onCheckUpgrade(UpdateServerInfo updateInfo);
}
