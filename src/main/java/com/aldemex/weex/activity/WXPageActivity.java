/*
 * Hosts one Weex page per Activity: onCreate reads the URL from the intent data and renders it
 * asynchronously, and the render listener puts the produced view on screen. Activity results,
 * permission results and destruction are forwarded to the same Weex instance so the page's modules
 * receive them. An intent flag can make the window background transparent.
 */
package com.aldemex.weex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.aldemex.weex.util.WXConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex页面容器：渲染打开时传入的url，并把Activity的回调交给页面的模块
 */
public class WXPageActivity extends WXBaseActivity implements IWXRenderListener {
    /**
     * Created in onCreate; every later lifecycle callback forwards to it.
     */
    private WXSDKInstance mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(WXConstants.KEY_TRANSLUCENT_BACKGROUND, false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The same URL serves as page name and bundle URL, and is also passed in the options under
        // "bundleUrl".
        String url = getIntent().getDataString();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        // The common params extra is handed over as the page's initial data.
        mInstance.renderByUrl(url, url, options,
                getIntent().getStringExtra(WXConstants.WEEX_PAGE_COMMON_PARAMS_KEY), WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The rendered root view becomes the content only when the SDK creates it, so the screen
        // is empty until then.
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render errors are only logged; the Activity stays open.
        Logger.t("weex_page").e(errCode + " " + msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The instance is released before the Activity's own teardown.
        mInstance.onActivityDestroy();
        super.onDestroy();
    }
}
