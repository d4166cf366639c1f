package com.aldemex.weex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXException;
import com.aldemex.weex.activity.WXBaseActivity;
import com.aldemex.weex.activity.WXPageActivity;
import com.aldemex.weex.adapter.DefaultAccessibilityRoleAdapter;
import com.aldemex.weex.adapter.ImageAdapter;
import com.aldemex.weex.adapter.JSExceptionAdapter;
import com.aldemex.weex.adapter.WeexTrackAdapter;
import com.aldemex.weex.module.ToastModule;
import com.aldemex.weex.module.VKWXNavigatorModule;
import com.aldemex.weex.util.FileCache;
import com.aldemex.weex.util.VLog;
import com.aldemex.weex.util.WXConstants;

import java.io.File;

/**
 * Weex框架初始化管理
 */

public class WeexCoreManager {

    /**
     * 设置weex是否为debug模式
     */
    public static void setDebug(boolean isDebug) {
        VLog.setDebug(isDebug);
    }

    /**
     * 初始化Weex框架
     */
    public static void init(Application app) {
        InitConfig.Builder builder = new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setJSExceptionAdapter(new JSExceptionAdapter())
                .setUtAdapter(new WeexTrackAdapter());
        // The engine must be initialized before modules are registered against it.
        WXSDKEngine.initialize(app, builder.build());

        // A registration failure is only printed; init goes on, and the affected module is simply
        // unavailable to pages.
        try {
            registerModule();
            registerComponent();
        } catch (WXException e) {
            e.printStackTrace();
        }
        WXSDKManager.getInstance().setAccessibilityRoleAdapter(new DefaultAccessibilityRoleAdapter());

        // Plugins load last, after the engine and the built-in modules are ready.
        WeexPluginContainer.loadAll(app);
    }

    /**
     * 打开Weex页面
     *
     * @param context Activity
     * @param url     需要加载的url
     */
    public static void startWeex(Activity context, String url, boolean cancelAnimation) {
        startWeex(context, url, null, cancelAnimation);
    }

    /**
     * 打开Weex页面
     *
     * @param url            需要加载的url
     * @param commonParams   公共参数
     * @param cancelAnimation 是否取消动画
     */
    public static void startWeex(Activity context, String url, String commonParams, boolean cancelAnimation) {
        startWeex(context, url, commonParams, cancelAnimation, false);
    }

    /**
     * 打开Weex页面，url无协议头时按assets路径加载
     *
     * @param context               context
     * @param url                 需要加载的url
     * @param commonParams        公共参数
     * @param cancelAnimation      是否取消动画
     * @param translucentBackground 是否为透明背景色
     */
    public static void startWeex(Activity context, String url, String commonParams, boolean cancelAnimation, boolean translucentBackground) {
        Uri uri = Uri.parse(url);
        String nativeUrl = (uri.getScheme() == null ? getAssetsURL(url) : url);
        jumpToActivity(context, nativeUrl, commonParams, cancelAnimation, translucentBackground);
    }


    /**
     * 从非Activity的Context打开Weex页面
     *
     * @param context Context
     * @param url     需要加载的url
     */
    public static void startWeexFromContext(Context context, String url) {
        startWeexFromContext(context, url, null);
    }

    /**
     * 从非Activity的Context打开Weex页面
     */
    public static void startWeexFromContext(Context context, String url, String commonParams) {
        Uri uri = Uri.parse(url);
        String nativeUrl = (uri.getScheme() == null ? WeexCoreManager.getAssetsURL(url) : url);
        // Pages opened this way never cancel the animation and never use a translucent background.
        WeexCoreManager.jumpToActivity(context, nativeUrl, commonParams, false, false);
    }

    /**
     * 打开WXPageActivity
     *
     * @param context               context
     * @param url                 跳转参数
     * @param commonParams        公共参数
     * @param cancelAnimation      是否取消动画
     * @param translucentBackground 是否为透明背景色
     */
    private static void jumpToActivity(Context context, String url, String commonParams, boolean cancelAnimation, boolean translucentBackground) {
        Intent intent = new Intent(context, WXPageActivity.class);
        intent.setData(Uri.parse(url));
        if (commonParams != null) {
            intent.putExtra(WXConstants.WEEX_PAGE_COMMON_PARAMS_KEY, commonParams);
        }
        // Starting an activity from a non-Activity context requires NEW_TASK, or the system
        // throws.
        if (!(context instanceof Activity)) {
            //Context 启动 Activity 的处理方式
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (translucentBackground) {
            //背景色透明配置
            intent.putExtra(WXConstants.KEY_TRANSLUCENT_BACKGROUND, true);
        }
        // Pages opened from another Weex page use the shared request code, so
        // WXBaseActivity.onActivityResult can chain close counts back through the stack.
        if (context instanceof WXBaseActivity) {
            // 页面中打开的页面，关闭时经 CLOSE_PAGE_COUNT 回传
            ((Activity) context).startActivityForResult(intent, WXBaseActivity.WEEX_INSIDE_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
        // overridePendingTransition must follow startActivity to suppress that transition; it is
        // only possible when the context is an Activity.
        if (cancelAnimation && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }

    }


    //注册自定义Module
    private static void registerModule() throws WXException {
        WXSDKEngine.registerModule("navigator", VKWXNavigatorModule.class);
        WXSDKEngine.registerModule("toast", ToastModule.class);
    }

    //注册自定义组件
    private static void registerComponent() throws WXException {
    }



    /**
     * Asset目录下的weex文件协议
     *
     * @param url     需要加载的url
     * @return url
     */
    public static String getAssetsURL(String url) {
        // Only one leading slash is removed: "//a.js" keeps one slash.
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        //以assets/开头的路径直接拼在dist目录下
        if (url.startsWith("assets/")) {
            url = "assets://" + "dist" + File.separator + url;
        } else {
            url = "assets://" + "assets" + File.separator + "dist" + File.separator + url;
        }
        return url;
    }

    /**
     * 通过SDCard方案加载Weex资源文件
     *
     * @param url url
     * @return url
     */
    public static String getSdCardURL(String url) {
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        return "storage://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/weex/dist" + File.separator + url;
    }

    /**
     * 通过缓存地址加载Weex资源文件
     *
     * @param context context
     * @param url 路径
     * @param appId appId
     * @return url
     */
    public static String getCacheUrl(Context context, String url, String appId) {
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        // The base directory comes from FileCache per appId, so different appIds resolve to
        // separate folders.
        String path = FileCache.getWeexFilePath(context, appId);
        return "storage://" + path + File.separator + url;
    }

}
