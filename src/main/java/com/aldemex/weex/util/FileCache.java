/*
 * Builds the per-app Weex folder path, files/weex/appId in internal storage, without creating the
 * folder.
 */
package com.aldemex.weex.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存文件路径
 */
public class FileCache {
    /**
     * Weex 文件的缓存文件夹，升级补丁也解压到这里
     */
    public static String getWeexFilePath(Context context, String appId) {
        return new File(context.getFilesDir(), "weex" + File.separator + appId).getPath();
    }
}
