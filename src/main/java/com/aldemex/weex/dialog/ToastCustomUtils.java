/*
 * Shows a custom toast dialog and schedules its cancel after the given number of seconds,
 * returning the dialog so callers can close it sooner.
 */
package com.aldemex.weex.dialog;

import android.app.Activity;
import android.os.Handler;

public class ToastCustomUtils {

    /**
     * 显示自定义吐司，displayTime 秒后自动 cancel
     */
    public static ToastCustomDialog showCustomToast(Activity activity, String msg, int type, float displayTime) {
        final ToastCustomDialog dialog = new ToastCustomDialog(activity, msg, type);
        dialog.show();
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        }, (long) (displayTime * 1000));
        return dialog;
    }
}
