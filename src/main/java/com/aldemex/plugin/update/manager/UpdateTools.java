/*
 * Helpers that turn the server response into a prompter call, keep upgrade records through
 * UpdateLocalDao, pick the newest installable record and install packages. parseUpdate calls
 * update only for a parsed result whose isUpdated is true, and ignore otherwise. install acts on a
 * finished download: it either unzips a patch into its widget install path and saves the result,
 * or hands a full package to NativeInstaller. unzipInstallPackage passes every entry through
 * resolveZipEntry, which rejects any entry whose canonical path lies outside the target folder.
 * Each database helper opens its own UpdateLocalDao.
 */
package com.aldemex.plugin.update.manager;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.aldemex.plugin.update.db.UpdateLocalDao;
import com.aldemex.plugin.update.entry.MCCUpdateBuilder;
import com.aldemex.plugin.update.impl.IUpdatePrompter;
import com.aldemex.plugin.update.impl.MCCInstallCallback;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.module.UpdateServerInfo;
import com.aldemex.plugin.update.util.FileIOUtils;
import com.aldemex.plugin.update.util.MCCUpdateConstant;
import com.aldemex.plugin.update.util.MCCUpdateUtils;
import com.aldemex.plugin.update.util.NativeInstaller;
import com.aldemex.plugin.update.util.UpdateFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级工具
 */

public class UpdateTools {
    /**
     * 服务端返回解析
     * @param response
     * @param prompter
     */
    static void parseUpdate(boolean isSuccess, String response, IUpdatePrompter prompter) {
        // A failed request goes straight to ignore without parsing.
        if (!isSuccess) {
            if (prompter != null) {
                prompter.ignore();
            }
        } else {
            UpdateServerInfo updateInfo = null;
            try {
                JSONObject rootJsonObj = new JSONObject(response);
                JSONObject dataObject = rootJsonObj.optJSONObject("data");
                updateInfo = UpdateServerInfo.parseFromJson(dataObject);
            } catch (JSONException e) {
                // Malformed JSON leaves updateInfo null, which ends in ignore below.
                e.printStackTrace();
            }
            if (prompter != null) {
                // update is called only when isUpdated is true; anything else, including a null
                // result, goes to ignore.
                if (updateInfo != null && updateInfo.isUpdated()) {
                    prompter.update(updateInfo);
                } else {
                    prompter.ignore();
                }
            }
        }
    }

    /**
     * 从数据库获取已存在的升级包信息
     *
     * @param context
     * @param checkVersion
     */
    public static UpdateLocalInfo getUpdateLocalInfo(Context context, String checkVersion) {
        // Looked up by the package's new version; updateCallback builds a fresh record when this
        // returns null.
        UpdateLocalDao updateDao = new UpdateLocalDao(context);
        return updateDao.getUpdateModuleByNewVersion(checkVersion);
    }

    /**
     * 记录升级包信息
     *
     * @param context
     */
    public static void saveUpdateLocalInfo(Context context, UpdateLocalInfo updateLocalInfo) {
        UpdateLocalDao updateDao = new UpdateLocalDao(context);
        // Called each time a record's status changes, from downloadAndInstall, onError,
        // downloadComplete and install.
        updateDao.insertOrUpdate(updateLocalInfo);
    }



    /**
     * 获取需要安装的最新版本升级包的信息，该包已下载完成
     * @param context
     * @return
     */
    public static UpdateLocalInfo getLastVersionInstallable(Context context) {
        UpdateLocalInfo lastUpdateModel = null;
        UpdateLocalDao updateDao = new UpdateLocalDao(context);
        List<UpdateLocalInfo> tmpModel = updateDao.queryAll();
        // Both the full table and the installable subset are logged before choosing.
        output("升级检查-全部",tmpModel);
        List<UpdateLocalInfo> uninstallInfo = updateDao.queryInstallableInfo();
        output("升级检查-未安装",uninstallInfo);
        // Keeps the first record and replaces it only when compareVersion reports a strictly
        // greater version, so equal versions keep the earlier record; a null or empty list returns
        // null.
        if (uninstallInfo != null) {
            // 比较出版本最新的安装包
            if (lastUpdateModel == null) {
                for (final UpdateLocalInfo updateInfo : uninstallInfo) {
                    if (lastUpdateModel == null) {
                        lastUpdateModel = updateInfo;
                    } else if (MCCUpdateUtils.compareVersion(updateInfo.getNewVersion(), lastUpdateModel.getNewVersion()) > 0) {
                        lastUpdateModel = updateInfo;
                    }
                }
            }
        }

        return lastUpdateModel;
    }

    /**
     * 清空升级包安装的数据库
     * @param context
     */
    public static void resetUpdateDatabase(Context context) {
        UpdateLocalDao updateDao = new UpdateLocalDao(context);
        updateDao.deleteAll();
    }

    /**
     * 升级包安装
     * @param context
     * @param updateLocalInfo
     * @param callback
     */
    public static void install(Context context, UpdateLocalInfo updateLocalInfo, MCCInstallCallback callback) {
        //判断是否已经安装
        if (updateLocalInfo.isInstall()) {
            // An already installed record only reports installComplete and returns early, skipping
            // the cache cleanup at the end.
            if (callback != null) {
                callback.installComplete(updateLocalInfo);
            }
            return;
        }
        // Only a finished download is installed; any other status goes straight to the cache
        // cleanup.
        if (updateLocalInfo.getDownloadStatus() == MCCUpdateConstant.FILE_STATUS_DOWNLOAD_OVER) {

            if (updateLocalInfo.isPatch()) {
                boolean installResult = installWidget(updateLocalInfo);
                // On failure the record is marked not installed with a failed download status;
                // either way it is saved, and installComplete is then reported.
                if (installResult) {
                    updateLocalInfo.setIsInstall(true);
                } else {
                    updateLocalInfo.setIsInstall(false);
                    updateLocalInfo.setDownloadStatus(MCCUpdateConstant.FILE_STATUS_DOWNLOAD_FAIL);
                }
                saveUpdateLocalInfo(context, updateLocalInfo);
                //前台更新状态
                notifyWidgetInstallOver(updateLocalInfo, callback);
            } else {
                //调用APP的安装功能
                NativeInstaller.installApp(context, updateLocalInfo.getLocalPath());
                // Full packages go to NativeInstaller with the file path and the callback hears
                // installNative; the stored record is not updated on this path.
                if (callback != null) {
                    callback.installNative(updateLocalInfo);
                }
            }

        }
        //清除缓存
        UpdateFileCache.cleanCache(context, MCCUpdateBuilder.getBuilder().build().getAppId());
    }

    /**
     * 补丁解压与安装
     * @param updateLocalInfo
     * @return
     */
    private static boolean installWidget(UpdateLocalInfo updateLocalInfo) {
        //安装样式包
        File packageFile = new File(updateLocalInfo.getLocalPath());
        // A missing file returns false without creating the target folder.
        if (packageFile.exists()) {
            long startTime = System.currentTimeMillis();
            try {
                unzipInstallPackage(updateLocalInfo.getLocalPath(), updateLocalInfo.getWidgetInstallPath());
            } catch (Exception e) {
                e.printStackTrace();
                // Any unzip error returns false; files already written stay in place.
                return false;
            }
            long endTime = System.currentTimeMillis();
            Logger.i("marvin", "解压安装包 size:" + packageFile.length() + " 耗时：" + (endTime - startTime));

            return true;
        }
        return false;
    }

    /**
     * 补丁解压
     * @param zipPath
     * @param descDir
     * @throws Exception
     */
    private static void unzipInstallPackage(String zipPath, String descDir) throws Exception {
        File desc = new File(descDir);

        // The target folder is created when absent; if that fails, the method aborts before the
        // archive is opened.
        if (!desc.exists()) {
            if (!desc.mkdirs()) {
                throw new Exception("解压缩准备中，创建目标文件夹失败");
            }
        }

        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry zipEntry = null;
            String entryName = "";
            // Entries are read in archive order; a file entry's bytes are read from inZip itself,
            // which yields only the current entry's data.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                Logger.i("unzip", "name:" + entryName);
                // Every entry is resolved and checked before anything is created or written for
                // it.
                File entryFile = resolveZipEntry(desc, entryName);
                if (zipEntry.isDirectory()) {
                    if (!entryFile.exists()) {
                        if (!entryFile.mkdirs()) {
                            throw new Exception("解压缩进行中，创建目标文件夹失败 dir:" + entryFile.getAbsolutePath() + " exist:" + entryFile.exists());
                        }
                    }
                    System.out.println("+：" + entryName);
                } else {
                    // A false return from the writer aborts the whole unzip and names the entry.
                    if (!FileIOUtils.writeInputStream(false, inZip, entryFile.getPath())) {
                        throw new Exception("解压缩进行中，写入文件失败 name:" + entryName);
                    }
                }
            }
        } finally {
            // The stream is closed both on success and when an error is thrown.
            if (inZip != null) {
                inZip.close();
            }
        }

    }

    private static File resolveZipEntry(File baseDir, String entryName) throws IOException {
        File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Canonical paths resolve .. and links before the prefix check: with base /data/w, entry
        // a/b.js gives /data/w/a/b.js and passes, while ../x gives /data/x and throws. The added
        // separator keeps /data/w2 from counting as inside /data/w.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("解压缩进行中，文件路径超出目标文件夹 name:" + entryName);
        }
        return target;
    }

    private static void notifyWidgetInstallOver(UpdateLocalInfo updateLocalInfo, MCCInstallCallback callback) {
        //回调安装完成
        if (callback != null) {
            callback.installComplete(updateLocalInfo);
        }
    }

    private static void output(String title,List<UpdateLocalInfo> list){
        // A null list logs size -1, so it can be told apart from an empty one.
        int size = list == null?-1:list.size();
        Logger.i("marvin_update","++++++++++++++++++++++++++++  "+title+"  ++++++++++++++++++++++++++++++  size:"+size);
        if(list!=null){
            for(UpdateLocalInfo model:list){
                Logger.i("marvin_update",model.getNewVersion()+" 是否已安装："+model.isInstall()+" status:"+model.getDownloadStatus());
            }
        }
        Logger.i("marvin_update","----------------------------  "+title+"  ------------------------------");
    }
}
