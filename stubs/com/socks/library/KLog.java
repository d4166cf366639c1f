/* Stand-in for KLog (com.github.ZhaoKaiQiang:KLog, not served): the called member only, writing
 * the message parts, joined by spaces, to the Android log under the tag. */
package com.socks.library;

import android.util.Log;
import android.text.TextUtils;

public class KLog {
    public static void i(String tag, Object... objects) {
        Log.i(tag, TextUtils.join(" ", objects));
    }
}
