/*
 * Takes the script exceptions Weex reports and writes the bundle URL and message, joined by a
 * space, as an error under the weex_js_exception tag.
 */
package com.aldemex.weex.adapter;

import com.orhanobut.logger.Logger;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

/**
 * 页面异常：写入日志
 */
public class JSExceptionAdapter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(String bundleUrl, String exception) {
        Logger.t("weex_js_exception").e(bundleUrl + " " + exception);
    }
}
