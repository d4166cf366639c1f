/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * hears the runtime's user-track events (a page rendered). */
package com.taobao.weex.adapter;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

public interface IWXUserTrackAdapter {
    void commit(Context context, String eventId, String type, Map<String, Serializable> params);
}
