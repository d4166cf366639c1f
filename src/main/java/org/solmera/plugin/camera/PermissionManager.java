package org.solmera.plugin.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import org.solmera.plugin.image.JumpPermissionManagement;

/**
 * 用于申请运行时动态权限
 */
public class PermissionManager {
    private static PermissionManager instance;

    /** 系统相机拍照: 相机和存储 **/
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 自定义相机拍照和录像: 相机, 录音和存储 **/
    public static final String[] TAKE_CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 所有的权限都已经获得了吗？
     */
    public boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 直接跳转到设置权限页面
     */
    public static void toSettingPermission(Activity activity) {
        JumpPermissionManagement.gotoSetting(activity);
    }
}
