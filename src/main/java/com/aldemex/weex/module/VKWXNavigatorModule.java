/*
 * Exposes two page-navigation methods to Weex scripts, both run on the UI thread. push opens
 * another Weex page through WeexCoreManager. pop closes the current Activity and can ask earlier
 * pages to close too by handing a remaining count back in the result.
 */
package com.aldemex.weex.module;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.aldemex.weex.WeexCoreManager;
import com.aldemex.weex.activity.WXBaseActivity;
import com.aldemex.weex.util.WXConstants;

/**
 * 页面导航：打开Weex页面、关闭页面
 */
public class VKWXNavigatorModule extends WXModule {

    /**
     * 打开Weex页面
     *
     * @param options {url, common（公共参数）, animated, translucentBackground}
     */
    @JSMethod(uiThread = true)
    public void push(JSONObject options) {
        // The fourth argument is true only when animated reads "false"; a missing animated passes
        // false.
        WeexCoreManager.startWeex((Activity) mWXSDKInstance.getContext(), options.getString("url"),
                options.getString(WXConstants.OPEN_WEEX_PARAMS_KEY), "false".equals(options.getString("animated")),
                options.getBooleanValue("translucentBackground"));
    }

    /**
     * 关闭页面
     *
     * @param options {count：关闭的页面数，含当前页面，默认1}
     */
    @JSMethod(uiThread = true)
    public void pop(JSONObject options) {
        WXBaseActivity activity = (WXBaseActivity) mWXSDKInstance.getContext();
        // A missing count reads as 0, which, like 1, closes just this page.
        int count = options == null ? 1 : options.getIntValue("count");
        // A count of 3 closes this page and passes 2 back so the previous page can continue.
        if (count > 1) {
            // 上一个页面收到后继续关闭，见 WXBaseActivity.onActivityResult
            activity.setBackResult(WXBaseActivity.WEEX_INSIDE_CLOSE_PAGE_COUNT, count - 1);
        }
        // The result is set before finish so it reaches the previous page.
        activity.setResultData();
        activity.finish();
    }
}
