/*
 * String keys, scheme names and event or action names shared by the Weex shell code. They cover
 * parameters passed into a Weex page, the template key, the assets and storage schemes, page-in,
 * page-out and custom tracking events, a page file-path extra, a translucent-background flag and a
 * back-press action.
 */
package com.aldemex.weex.util;

/**
 * <p>Weex配置</p>
 */

public class WXConstants {
    public static final String OPEN_WEEX_PARAMS_KEY = "common";

    public static final String WEEX_TPL_KEY = "_wx_tpl";

    public static final String SCHEME_ASSETS = "assets";
    public static final String SCHEME_SD_CARD = "storage";

    //weex页面前一页面传递到当前weex页面的参数
    public static final String WEEX_PAGE_CUSTOM_PARAMS_KEY = "WEEX_PAGE_CUSTOM_PARAMS_KEY";
    //weex页面本地的各种常量
    public static final String WEEX_PAGE_COMMON_PARAMS_KEY = "COMMON_PARAMS_KEY";

    //weex页面打开的当前weex页面，在当前weex页面唤起这个event
    public static final String WEEX_PAGE_TRACK_PAGE_IN = "WEEX_PAGE_TRACK_PAGE_IN";
    //关闭当前weex页面，并且跳转到前一个weex页面
    public static final String WEEX_PAGE_TRACK_PAGE_OUT = "WEEX_PAGE_TRACK_PAGE_OUT";
    //weex页面的其他想要监控的事件，在当前weex页面唤起这个event
    public static final  String WEEX_PAGE_TRACK_EVENT = "WEEX_PAGE_TRACK_EVENT";


    public static final String KEY_WEEX_PAGE_FILE_PATH = "KEY_WEEX_PAGE_FILE_PATH";
    public static final String KEY_TRANSLUCENT_BACKGROUND = "TranslucentBackground";

    /**
     * Action string used to report a back press on a Weex page.
     */
    public static final String  ACTION_WEEX_PAGE_ON_BACK_PRESS = "WEEX_PAGE_ON_BACK_PRESS";
}
