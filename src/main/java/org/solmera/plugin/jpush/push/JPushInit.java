package org.solmera.plugin.jpush.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Started by MccProjectManager.initJpush by reflection: public no-argument constructor, then
 * init(debug, context).
 */
public class JPushInit {

    public void init(boolean debug, Context context) {
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(context);
    }
}
