/*
 * Takes Weex tracking events and writes the event id, the type and the params map's string form as
 * one info line under the weex_track tag; the context is not used.
 */
package com.aldemex.weex.adapter;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.taobao.weex.adapter.IWXUserTrackAdapter;

import java.io.Serializable;
import java.util.Map;

/**
 * Weex埋点：写入日志
 */
public class WeexTrackAdapter implements IWXUserTrackAdapter {

    @Override
    public void commit(Context context, String eventId, String type, Map<String, Serializable> params) {
        Logger.t("weex_track").i(eventId + " " + type + " " + params);
    }
}
