/*
 * Public entry points for checking, downloading and installing upgrades. checkVersion validates
 * the UpdateInitiator, registers the install callback and an IUpdatePrompter on the UpdateManager
 * singleton, and starts the check. When the prompter receives server info, updateCallback either
 * loads or builds the stored record and then downloads silently or opens CheckVersionDialog, or
 * the info only goes to the listener. installUpgradePackage installs a package downloaded earlier,
 * and getVersionInfoList posts a version-list request built from the caller's JSON.
 */
package com.aldemex.plugin.update.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.aldemex.http.VKHttp;
import com.aldemex.http.callback.Callback;
import com.aldemex.plugin.update.entry.MCCUpdateBuilder;
import com.aldemex.plugin.update.entry.UpdateInitiator;
import com.aldemex.plugin.update.impl.IUpdatePrompter;
import com.aldemex.plugin.update.impl.MCCInstallCallback;
import com.aldemex.plugin.update.impl.MccCheckUpgradeListener;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.module.UpdateServerInfo;
import com.aldemex.plugin.update.ui.CheckVersionDialog;
import com.aldemex.plugin.update.util.MCCUpdateConstant;
import com.aldemex.plugin.update.util.UpdateFileCache;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MCCUpdateManager {
    /**
     * 对外开放接口，安装上次下载完成但未安装的升级包
     *
     * @return 被安装的升级包信息，没有时为null
     */
    public static UpdateLocalInfo installUpgradePackage(final Context context) {
        // Picks the highest-version record among those the DAO reports as installable; null means
        // nothing is pending.
        UpdateLocalInfo lastUninstallInfo = UpdateTools.getLastVersionInstallable(context);
        Logger.i("marvin", "检查安装包是否已安装，是否有未安装的：" + lastUninstallInfo);
        if (lastUninstallInfo == null) {
            return null;
        } else {
            // The null callback means this path reports no install events; the caller learns the
            // outcome only from the returned record.
            UpdateTools.install(context, lastUninstallInfo, null);
            //更新数据库
            UpdateTools.resetUpdateDatabase(context);
        }
        return lastUninstallInfo;
    }

    /**
     * 在后台检查更新，有更新时打开更新框
     *
     * @param context
     * @param initiator
     * @param callback
     */
    public static void checkVersion(final Context context, UpdateInitiator initiator, MCCInstallCallback callback) {
        // Dialog mode: server info goes through updateCallback, and no listener is attached.
        checkVersion(context, true, initiator, callback, null);
    }

    /**
     * 只检查更新，通过listener接收，不打开更新框
     *
     * @param context
     * @param initiator
     * @param listener
     */
    public static void onlyCheckVersion(final Context context, UpdateInitiator initiator, MccCheckUpgradeListener listener) {
        // Listener mode: no dialog, no download and no install callback; the listener receives the
        // server info or null.
        checkVersion(context, false, initiator, null, listener);
    }

    /**
     * 提供给外部的 安装后版本更新检查更新的接口
     *
     * @param context        非null
     * @param initiator      配置对象  初始化appId，当前的版本，坑位，包渠道类型
     * @param callback       安装时的回调 可null
     * @param listener       检查更新的回调
     */
    public static void checkVersion(final Context context, boolean showUpdateDialog, UpdateInitiator initiator, MCCInstallCallback callback, final MccCheckUpgradeListener listener) {
        // An invalid configuration returns before any request, so neither the listener nor the
        // callback is invoked.
        if (!initiator.configIsValid()) {
            Logger.e("mccUpdateTag", "！！！！！！！！检查新版本配置错误！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！请检查appId，appVersion,updateServerType，packageEnvType");
            return;
        }
        Logger.i("marvin", "检查新版本:" + initiator.toJsonString() + "\nURL:" + initiator.getServerUrl());


        //异步执行检查更新，返回检查结果
        UpdateManager.getInstance().setInstallWidgetCallback(callback).setPrompter(new IUpdatePrompter() {
            @Override
            public void update(UpdateServerInfo updateInfo) {
                // Only dialog mode builds the local record and starts the download or the dialog;
                // the listener, when present, gets the same info in both modes.
                if (showUpdateDialog) {
                    updateCallback(context, updateInfo, initiator);
                }
                if(listener != null){
                    listener.onCheckUpgrade(updateInfo);
                }
            }

            @Override
            public void ignore() {
                // Whatever the prompter ignores reaches the listener as null.
                if (listener != null) {
                    listener.onCheckUpgrade(null);
                }
            }
        }).check(initiator);
    }

    /**
     * 获取版本信息列表
     *
     * @param json        app的相关信息 如：{
     *                    "aldemex_env_id":"XXXXXXXXXXXX",
     *                    "version":"1.0.0"
     *                    }
     * @param respCallback
     */
    public static void getVersionInfoList(String json, Callback respCallback) {
        try {
            // The caller's JSON is kept and appId, platform and envType are added; put replaces
            // any value the caller gave under those keys.
            JSONObject requestJson = new JSONObject(json);
            requestJson.put("appId", MCCUpdateBuilder.getBuilder().build().getAppId());
            requestJson.put("platform", "android");
            requestJson.put("envType", MCCUpdateBuilder.envTypeString);
            String url = "";
            // The endpoint follows the builder's release flag: the release path when it is set,
            // otherwise the test path.
            if (MCCUpdateBuilder.isReleaseServer) {
                url = MCCUpdateBuilder.serverUrl(MCCUpdateConstant.GET_VERSION_INFO_RELEASE);
            } else {

                url = MCCUpdateBuilder.serverUrl(MCCUpdateConstant.GET_VERSION_INFO_TEST);
            }
            RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString());
            VKHttp.getInstance();
            VKHttp.post(url)
                    .upRequestBody(requestBody)//上传body
                    .execute(respCallback);
        } catch (JSONException e) {
            // If the caller's string is not valid JSON, the error is only printed; no request is
            // sent and respCallback is never called.
            e.printStackTrace();
        }
    }

    private static void updateCallback(final Context context, UpdateServerInfo updateInfo, UpdateInitiator initiator) {
        //保存到数据库

        String newVersion = updateInfo.getVersion();
        //数据库中是否已经加载过，如果加载过，就直接使用
        UpdateLocalInfo updateLocalInfo = UpdateTools.getUpdateLocalInfo(context, newVersion);

        // A record already stored for this version is reused as it is, so its download status and
        // local path carry over between checks.
        if (updateLocalInfo == null) {
            String fileName;
            // The file name is the package MD5, or the current time in milliseconds when the
            // server sent no MD5.
            if(updateInfo.getPkgMD5() == null){
                fileName = String.valueOf(System.currentTimeMillis());
            }
            else{
                fileName = updateInfo.getPkgMD5();
            }
            //构建新的安装包保存信息
            StringBuilder localPackageFileDir = new StringBuilder();
            localPackageFileDir.append(UpdateFileCache.getAppPackageDownloadDir(context)).append(File.separator).append(fileName);
            // Only .zip and .apk URLs give the file an extension: an MD5 of abc and a URL ending
            // in .apk give <download dir>/abc.apk, while any other ending leaves the bare name.
            if(updateInfo.getAppUrl().endsWith(".zip")){
                localPackageFileDir.append(".zip");
            }else if(updateInfo.getAppUrl().endsWith(".apk")){
                localPackageFileDir.append(".apk");
            }
            Logger.i("marvin","升级包本地路径："+localPackageFileDir.toString());

            //构建新的安装包展示信息
            updateLocalInfo = new UpdateLocalInfo();
            updateLocalInfo.setRemotePath(updateInfo.getAppUrl());
            updateLocalInfo.setLocalPath(localPackageFileDir.toString());
            updateLocalInfo.setDownloadStatus(MCCUpdateConstant.FILE_STATUS_NO_DOWNLOAD);
            updateLocalInfo.setUpdateContent(updateInfo.getUpdateHints());
            updateLocalInfo.setNewVersion(newVersion);
            updateLocalInfo.setPreVersion(initiator.getAppVersion());
            updateLocalInfo.setWidgetInstallPath(initiator.getUnzipLocalPath());
            updateLocalInfo.setIsInstall(false);
            updateLocalInfo.setMd5(updateInfo.getPkgMD5());
            updateLocalInfo.setUpdateType(updateInfo.getMethod());
            updateLocalInfo.setInstallType(updateInfo.getCompleteTrigger());
            updateLocalInfo.setDownloadNetType(updateInfo.getNetworkRequire());
            // Patches get the WEEX package type and other updated results the native type; if
            // neither flag is set, the method returns without saving, downloading or showing
            // anything.
            if(updateInfo.isPatch()){
                updateLocalInfo.setPkgType(MCCUpdateConstant.UPGRADE_PACKAGE_TYPE_WEEX);
            }else if(updateInfo.isUpdated()){
                updateLocalInfo.setPkgType(MCCUpdateConstant.UPGRADE_PACKAGE_TYPE_NATIVE);
            }
            else{
                //不处理的升级类型
                return;
            }
            // Only a newly built record is saved here; new and reused records then go to a silent
            // download or to the dialog, depending on isSilenceUpdate.
            UpdateTools.saveUpdateLocalInfo(context, updateLocalInfo);
        }
        //静默更新
        if (updateLocalInfo.isSilenceUpdate()) {
            //开始下载
            DownloadInstallManager.downloadAndInstall(context, updateLocalInfo);
        } else {
            //非静默更新
            showUpdateDialog(context, updateLocalInfo);
        }
    }

    /**
     * 打开更新提示框
     */
    private static void showUpdateDialog(Context context, UpdateLocalInfo updateLocalInfo) {
        Intent intent = new Intent(context, CheckVersionDialog.class);
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The record is stored as a Parcelable under KEY_UPGRADE_PACKAGE_INFO inside a bundle,
        // which is put on the intent under KEY_PARAMS_BUNDLE.
        bundle.putParcelable(MCCUpdateConstant.KEY_UPGRADE_PACKAGE_INFO, updateLocalInfo);
        intent.putExtra(MCCUpdateConstant.KEY_PARAMS_BUNDLE, bundle);
        context.startActivity(intent);
    }

}
