/*
 * Holds the storage permission list, a lazily created singleton that reports whether every listed
 * permission is granted, and a static jump to the system settings page. FilePreviewModule uses
 * these before and after its runtime permission request.
 */
package org.solmera.plugin.officepreview;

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


    /** 需要手机上存储的权限**/
    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};


    private PermissionManager () {
    }

    /**
     * Creates the single instance on first use, locking on the class so that concurrent first
     * calls get one shared object.
     */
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
        // Below Android 6.0 permissions are granted at install, so true is returned without
        // checking; an empty array also yields true.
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
