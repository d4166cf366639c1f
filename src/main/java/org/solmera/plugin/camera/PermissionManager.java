/*
 * Names the permission sets for the system camera and for the custom camera. Both the grant check
 * and the jump to the app's settings page are passed on to the image plugin's PermissionManager,
 * so this class holds no state of its own.
 */
package org.solmera.plugin.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

/**
 * 用于申请运行时动态权限; the checks and the settings page are the image plugin's.
 */
public class PermissionManager {
    /**
     * Built eagerly; the constructor is private, so this is the only instance.
     */
    private static final PermissionManager instance = new PermissionManager();

    /** 系统相机拍照: 相机和存储 **/
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 自定义相机拍照和录像: 相机, 录音和存储 **/
    public static final String[] TAKE_CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * 所有的权限都已经获得了吗？
     */
    public boolean checkPermissions(Context context, String[] permissions) {
        return org.solmera.plugin.image.PermissionManager.getInstance().checkPermissions(context, permissions);
    }

    /**
     * 直接跳转到设置权限页面
     */
    public static void toSettingPermission(Activity activity) {
        org.solmera.plugin.image.PermissionManager.toSettingPermission(activity);
    }
}
