/*
 * A lazily created singleton that checks runtime permissions and forwards to a settings helper. On
 * API 23 and above, checkPermissions tests each permission through the application context and
 * fails on the first one not granted. Below API 23, every permission counts as granted.
 */
package org.solmera.plugin.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    /**
     * Both storage permissions are checked together and requested together, so denying either one
     * counts as a denial.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private static PermissionManager instance;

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

    public boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty array returns true.
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), per)
                        != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Static, so callers need no instance to reach the settings helper.
     */
    public static void toSettingPermission(Activity context) {
        JumpPermissionManagement.gotoSetting(context);
    }
}
