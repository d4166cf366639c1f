/*
 * Initialises the Weex shell once per process with the application and the package name of the
 * generated R class.
 */
package com.aldemex.weexframe.base;

import android.app.Application;

import com.aldemex.weex.shell.MccProjectManager;
import com.aldemex.weexframe.R;

public class WeexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MccProjectManager.getInstance().init(this, R.class.getPackage().getName());
    }
}
