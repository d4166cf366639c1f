/*
 * Starts the X5 browser core setup through QbSdk, with a callback that only logs which core ended
 * up loaded. Any exception thrown while starting is printed and swallowed, so callers get no
 * result.
 */
package org.solmera.plugin.officepreview.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * x5预加载类
 */
public class TBSInitTools {
   public static void init(Context context) {
      try {
         QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            /**
             * 预初始化结束
             * @param isX5 是否使用X5内核
             */
            @Override
            public void onViewInitFinished(boolean isX5) {
               // x5内核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
               Log.i("app", "x5 onViewInitFinished is " + isX5);
            }

            /**
             * 内核初始化完成，可能为X5内核，也可能为系统内核
             */
            @Override
            public void onCoreInitFinished() {
               Log.i("app", "x5 onCoreInitFinished   ");
            }
         };
         // The application context is passed instead of the given one, so the SDK holds no
         // reference to a short-lived activity.
         QbSdk.initX5Environment(context.getApplicationContext(), cb);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
