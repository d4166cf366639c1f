/*
 * Lists the runtime permissions the app asks for at start and offers a check of all of them, which
 * the image plugin's PermissionManager performs. It also offers a plain request for any set of
 * permissions.
 */
package com.aldemex.weexframe.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 启动时申请App各模块需要的运行时权限
 */
public class PermissionManager {

    /** 存储（图片、文件预览、上传）、定位（WiFi列表）、相机与录音（相机、扫码） */
    public static final String[] DEFAULT_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private static final PermissionManager instance = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public boolean checkAllPermissions(Activity activity) {
        // Checks the whole default list in one call.
        return org.solmera.plugin.image.PermissionManager.getInstance().checkPermissions(activity, DEFAULT_PERMISSIONS);
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer comes back in the Activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
