package com.aldemex.plugin.update.impl;

import com.aldemex.plugin.update.module.UpdateServerInfo;

/**
 * 检查更新结果的处理
 */
public interface IUpdatePrompter {
    /**
     * 有新版本
     */
    void update(UpdateServerInfo updateInfo);

    /**
     * 没有新版本或检查失败
     */
    void ignore();
}
