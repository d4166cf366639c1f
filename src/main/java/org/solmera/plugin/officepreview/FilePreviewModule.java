/*
 * Exposes a Weex module named filePreview that lets script code open a file or URL in
 * FilePreviewActivity. Both show and previewFile first initialise the X5 engine. They then either
 * launch the activity directly or, on Android 6.0 and later without storage permissions, request
 * those permissions and defer the launch. The requested path is kept in a field so
 * onRequestPermissionsResult can launch it once the user answers. If permission is still missing
 * at that point, a dialog offers a jump to the system settings page, and isFileSupport lets script
 * code check a format beforehand.
 */
package org.solmera.plugin.officepreview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.solmera.plugin.officepreview.activity.FilePreviewActivity;
import org.solmera.plugin.officepreview.utils.FilePreviewUtils;
import org.solmera.plugin.officepreview.utils.TBSInitTools;
import org.solmera.plugin.officepreview.widget.NotifySetPositioningDialog;

@WeexModule(name = "filePreview")
public class FilePreviewModule extends WXModule {


    private final static String TAG="FilePreviewModule";
    /**
     * Request code attached to the storage permission request; onRequestPermissionsResult acts
     * only on results that carry it.
     */
    private final static int REQUEST_GET_PERMISSION = 8887; // app请求权限的code
    /**
     * Path from the most recent show or previewFile call, read again after the permission prompt
     * returns; a second call made before the result arrives overwrites it, so only the later file
     * is launched.
     */
    private String urlOrFilePath;


    /**
     * 预览文件
     *
     * @param urlOrFilePath 文件的网络地址或本地路径
     */
    @JSMethod(uiThread = true)
    @Deprecated
    public void show(String urlOrFilePath) {
        this.urlOrFilePath=urlOrFilePath;

        // 初始化腾讯 X5
        TBSInitTools.init(mWXSDKInstance.getContext());


        /**
         * 是否是6.0系统？
         * 如果是：检查权限，并处理响应操作
         * 如果不是：直接启动预览
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionManager.getInstance().checkPermissions(mWXSDKInstance.getContext(), PermissionManager.STORAGE_PERMISSIONS)) {
                launchAction(urlOrFilePath);
            } else {
                // The cast assumes the Weex instance's context is an Activity, otherwise it throws
                // ClassCastException; on this branch the preview is launched later from
                // onRequestPermissionsResult, not here.
                ActivityCompat.requestPermissions(((Activity)mWXSDKInstance.getContext()), PermissionManager.STORAGE_PERMISSIONS, REQUEST_GET_PERMISSION);
            }
        } else {
            launchAction(urlOrFilePath);
        }
    }



    /**
     * 预览文件
     *
     * @param params jsonObject格式，必须包含"filePath"元素
     * @param callback 回调，ret值为0表示成功
     */
    @JSMethod(uiThread = true)
    public void previewFile(String params,JSCallback callback) {
        // 取出文件路径
        JSONObject jsonCommands = JSONObject.parseObject(params);
        // The key filePath must hold the URL or local path; a missing key gives null, which is
        // passed on unchanged.
        String urlOrFilePath = jsonCommands.getString("filePath");
        this.urlOrFilePath=urlOrFilePath;

        // 初始化腾讯 X5
        TBSInitTools.init(mWXSDKInstance.getContext());


        /**
         * 是否是6.0系统？
         * 如果是：检查权限，并处理响应操作
         * 如果不是：直接启动预览
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionManager.getInstance().checkPermissions(mWXSDKInstance.getContext(), PermissionManager.STORAGE_PERMISSIONS)) {
                launchAction(urlOrFilePath);
            } else {
                ActivityCompat.requestPermissions(((Activity)mWXSDKInstance.getContext()), PermissionManager.STORAGE_PERMISSIONS, REQUEST_GET_PERMISSION);
            }
        } else {
            launchAction(urlOrFilePath);
        }

        // 构建"返回值"，仅表示是否"成功"打开文件
        JSONObject jsonObject = new JSONObject();
        // ret 0 is sent as soon as the launch or the permission request has been started, so it
        // does not reflect whether permission was granted or whether the file actually opened.
        jsonObject.put("ret",0);
        jsonObject.put("msg","success");
        //回调
        callback.invoke(jsonObject);
    }

    /**
     * 该文件格式是否支持预览
     * @return 支持返回 true，否则 false
     */
    @JSMethod(uiThread = true)
    public boolean isFileSupport(String urlOrFilePath)
    {
        // Same check that FilePreviewActivity.show applies; the launch paths in this class call
        // launchAction without running it.
        return FilePreviewUtils.isFileSupport(urlOrFilePath);
    }


    /**
     * 启动预览界面
     */
    private void launchAction(String urlOrFilePath) {
        // The source path travels under the extra key savePath, which FilePreviewActivity.initView
        // reads back, so both sides must use the same key.
        Intent intent = new Intent(mWXSDKInstance.getContext(), FilePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("savePath", urlOrFilePath);
        intent.putExtras(bundle);
        mWXSDKInstance.getContext().startActivity(intent);
    }


    /**
     * 检查权限，过期未使用
     *
     * @param context     上下文
     * @param permissions 待申请的权限
     * @return 全部已授权返回 true
     */
    private boolean checkPermissions(Context context,String[] permissions) {
        // Checks each permission in turn; any single denied permission gives false, and an empty
        // array gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes fall through untouched.
        switch (requestCode) {
            case REQUEST_GET_PERMISSION:
                // Rechecks the current permission state instead of reading grantResults, so both
                // storage permissions must be held before the launch.
                if (PermissionManager.getInstance().checkPermissions(mWXSDKInstance.getContext(), PermissionManager.STORAGE_PERMISSIONS)) {
                    launchAction(urlOrFilePath);
                } else {
                    // 缺少某一权限
                    openNotifySetPositioningPermissionsDialog(((Activity)mWXSDKInstance.getContext()), "请打开【存储权限】开关，并重试选择文件操作");
                }
                break;
        }
    }


    /**
     * Builds a dialog that is not dismissed by tapping outside it; its settings action sends the
     * user to the permission page through PermissionManager.toSettingPermission.
     */
    private void openNotifySetPositioningPermissionsDialog(final Activity activity, String content) {
        NotifySetPositioningDialog selectDialog = new NotifySetPositioningDialog(activity, R.style.fp_notify_positioning_dialog_style, new NotifySetPositioningDialog.OnClickSettingPermissionsListener() {
            @Override
            public void onClickSettingPermissions() {
                PermissionManager.toSettingPermission(activity);
            }
        });
        selectDialog.setNoticeContent(content); // 设置提示内容
        selectDialog.setCanceledOnTouchOutside(false); // 点击外部不消失
        selectDialog.show();
    }
}
