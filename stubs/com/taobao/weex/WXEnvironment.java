/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * the application the runtime was started with. */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
