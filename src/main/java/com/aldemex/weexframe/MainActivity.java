/*
 * Launch screen that hands straight off to the Weex shell. On creation it opens the Weex page at
 * once when PermissionManager reports every permission granted. Otherwise it asks for the default
 * permission set and opens the page when that request returns.
 */
package com.aldemex.weexframe;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.aldemex.weex.shell.MccProjectManager;
import com.aldemex.weexframe.permission.PermissionManager;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(PermissionManager.getInstance().checkAllPermissions(this)) {
            gotoWeexPage();
        } else {
            // Request code 257 must match the check in onRequestPermissionsResult, or the page
            // never opens after the prompt.
            PermissionManager.getInstance().requestPermissions(this, PermissionManager.DEFAULT_PERMISSIONS, 257);
        }
    }

    private void gotoWeexPage() {
        MccProjectManager.getInstance().startWeexPage(MainActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Open the page whether or not the permissions were granted
        if(requestCode == 257) {
            gotoWeexPage();
        }
    }
}
