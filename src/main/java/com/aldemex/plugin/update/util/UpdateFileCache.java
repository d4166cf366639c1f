/*
 * Manages the folder that downloaded upgrade packages are saved to and prunes it. Pruning lists
 * every local record from UpdateLocalDao and deletes each file in the folder that no uninstalled
 * record points at.
 */
package com.aldemex.plugin.update.util;

import android.content.Context;

import com.aldemex.plugin.update.db.UpdateLocalDao;
import com.aldemex.plugin.update.module.UpdateLocalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 升级包下载缓存
 */
public class UpdateFileCache {

    /**
     * 升级包下载文件夹（FileProvider 的 cache-path mcc_update）
     */
    public static String getAppPackageDownloadDir(Context context) {
        File dir = new File(context.getCacheDir(), "mcc_update");
        // The mkdirs result is not checked, so the path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * 删除下载文件夹中已安装或无记录的升级包；未安装的（如刚交给系统安装的原生包、下次启动安装的补丁）保留
     */
    public static void cleanCache(Context context, String appId) {
        List<String> keep = new ArrayList<>();
        for (UpdateLocalInfo info : new UpdateLocalDao(context).queryAll()) {
            // Only records that are not installed and have a path protect a file.
            if (!info.isInstall() && info.getLocalPath() != null) {
                keep.add(new File(info.getLocalPath()).getAbsolutePath());
            }
        }
        File[] files = new File(getAppPackageDownloadDir(context)).listFiles();
        // listFiles gives null when the folder cannot be read, and then nothing is deleted.
        if (files != null) {
            for (File file : files) {
                // Both sides are compared as absolute paths.
                if (!keep.contains(file.getAbsolutePath())) {
                    FileIOUtils.deleteFileSafely(file);
                }
            }
        }
    }
}
