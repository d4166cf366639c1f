/*
 * Helpers that record the last installed Weex bundle version in shared preferences, compare it
 * with the app's version name, and delete or recreate the per-app Weex cache directory by copying
 * the assets "dist" tree. The start presenter calls cacheFileIsNew to choose between cache and
 * assets, then deleteCacheFile, copyAssetsToCache and saveLastVersion in that order when
 * re-copying.
 */
package com.aldemex.weex.shell.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.aldemex.plugin.update.util.FileIOUtils;
import com.aldemex.plugin.update.util.MCCUpdateUtils;
import com.aldemex.weex.util.FileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拷贝的时候，要放在异步，不能阻塞原生，防止在Activity启动的时候导致ANR
 */
public class WeexInstallHelper {

    /**
     * 保存上一个版本，主要用于比较合适应该使用本地缓存文件夹的内容，还是使用 Assets 中的内容
     *
     * @param context     上下文
     * @param versionName 版本号
     */
    public static void saveLastVersion(Context context, String versionName) {
        SharedPreferencesHelper.getInstance(context).putString("KEY_MAIN_APP_LAST_VERSION", versionName);
    }


    /**
     * 获取之前的版本
     */
    public static String getLastVersion(Context context) {
        // Returns null when no version has been saved yet.
        return SharedPreferencesHelper.getInstance(context).getString("KEY_MAIN_APP_LAST_VERSION", null);
    }


    public static void deleteCacheFile(Context context, String appId) {
        String cacheFile = FileCache.getWeexFilePath(context, appId);
        FileIOUtils.deleteFileSafely(new File(cacheFile));
    }

    public static void copyAssetsToCache(Context context, String appId) {
        try {
            String cacheFileDir = FileCache.getWeexFilePath(context, appId);
            // Copies the whole "dist" assets tree into the app's Weex cache path; an IOException
            // is logged and not passed to the caller.
            copyFilesFromAssets(context, "dist", cacheFileDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存文件比较新
     */
    public static boolean cacheFileIsNew(Context context) {
        String assetsVersion = getAppVersionName(context);
        String cacheVersion = getLastVersion(context);
        // The cache version is the first argument, so a non-negative result means the cache is at
        // least as new as the assets.
        int compare = MCCUpdateUtils.compareVersion(cacheVersion, assetsVersion);

        Logger.i("marvin", "比较两个版本号  assets：" + assetsVersion + " cache:" + cacheVersion + " cache > assets ?----> compare:" + compare);
        // Equal versions also count as new, so the cache is reused when the app version has not
        // changed.
        return compare >= 0 ? true : false;
    }


    /**
     * 拷贝 Assets 文件夹下面的
     *
     * @param context   上下文
     * @param assetPath assets 下面的路径
     * @param cachePath 到缓存文件夹的路径
     * @throws IOException IO 异常
     */
    private static void copyFilesFromAssets(Context context, String assetPath, String cachePath) throws IOException {
        String fileNames[] = context.getAssets().list(assetPath);//获取assets目录下的所有文件及目录名
        // AssetManager.list returns no entries for a plain file, so an empty result is treated as
        // a file to copy.
        if (fileNames.length > 0) {//如果是目录
            File file = new File(cachePath);
            file.mkdirs();//递归创建文件夹
            for (String fileName : fileNames) {
                // Relative paths are mirrored, e.g. the asset "dist/js/index.js" is written to
                // cachePath + "/js/index.js".
                copyFilesFromAssets(context, assetPath + "/" + fileName, cachePath + "/" + fileName);
            }
        } else {//如果是文件
            InputStream is = context.getAssets().open(assetPath);
            FileIOUtils.writeInputStream(is, cachePath);
        }
    }

    /**
     * Returns null when the package name is empty or the package info is not found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pi != null) {
                    versionName = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
}
