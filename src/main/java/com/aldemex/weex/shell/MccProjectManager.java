/*
 * Starts the app's Weex shell and later checks for update packages. One of the init overloads sets
 * up the shared instance, and all of them end in the two-argument init. It loads build settings,
 * optionally starts push by reflection, initialises the Weex engine with its adapters and modules,
 * and rebuilds the HTTP client with new timeouts. It then reads module settings and starts a
 * background thread that waits for Weex initialisation before asking UpdateModule for a newer
 * package. Results come back through InstallCallback, which posts a download failure to a Handler
 * so the notice is shown on the thread that ran init.
 */
package com.aldemex.weex.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXException;
import com.aldemex.http.VKHttp;
import com.aldemex.plugin.update.UpdateModule;
import com.aldemex.plugin.update.impl.MCCInstallCallback;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.util.MCCUpdateUtils;
import com.aldemex.weex.WeexCoreManager;
import com.aldemex.weex.adapter.DefaultAccessibilityRoleAdapter;
import com.aldemex.weex.adapter.ImageAdapter;
import com.aldemex.weex.adapter.JSExceptionAdapter;
import com.aldemex.weex.adapter.WeexTrackAdapter;
import com.aldemex.weex.module.ToastModule;
import com.aldemex.weex.module.VKWXNavigatorModule;
import com.aldemex.weex.shell.activity.MccStartActivity;
import com.aldemex.weex.shell.util.ModuleInitUtils;
import com.aldemex.weex.shell.util.WeexConfig;
import com.aldemex.weex.shell.util.WeexInstallHelper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MccProjectManager {
    private static final Object lock = new Object();
    private static MccProjectManager instance;
    /**
     * Message code posted by InstallCallback.downloadFail and matched in handleMsg.
     */
    private final int WHAT_UPDATE_FAIL = 106;
    /**
     * These defaults apply when the two-argument init is called directly; the other overloads
     * overwrite both flags first.
     */
    private boolean isUseDefaultUpdate = true;
    private boolean isNative = false;
    private String packageName;
    private Handler handler;
    /**
     * Null until startWeexPageInNativePro or setLaunchActivity sets it.
     */
    private Class launchActivity;
    /**
     * Created by initUpdate only when null, and reset to null by every callback method except
     * downloadProgress.
     */
    private InstallCallback installCallback;

    private MccProjectManager() {

    }

    public static MccProjectManager getInstance() {
        if (instance == null)
            synchronized (lock) {
                if (instance == null) {
                    instance = new MccProjectManager();
                }
            }
        return instance;
    }

    public void initInNativeProject(final Application application, final String packageName, boolean isNative, boolean isUseDefaultUpdate) {
        // The flags are stored before init, so initUpdate, which runs later on its own thread,
        // sees them.
        this.isUseDefaultUpdate = isUseDefaultUpdate;
        this.isNative = isNative;
        init(application, packageName);
    }

    public void init(final Application application, final String packageName, boolean isUseDefaultUpdate) {
        this.isUseDefaultUpdate = isUseDefaultUpdate;
        // This overload always marks the project as non-native, unlike initInNativeProject.
        this.isNative = false;
        init(application, packageName);
    }

    public void init(final Application application, final String packageName) {
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Build settings must be loaded before initUpdate reads the app id, server, environment
        // and lock values.
        ConstantTools.getInstance().init(packageName);

        this.packageName = packageName;

        /************JPush**************/
        initJpush(application.getApplicationContext());

        /************Weex**************/
        initWeex(application);

        /************网络框架*************/
        initHttpFrame();

        /***************初始化模块权限配置*************/
        ModuleInitUtils.parseModulesInitConfig(application.getApplicationContext());


        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one; messages posted from the update thread are then handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(application.getApplicationContext(), msg);
            }
        };
        //初始化更新
        new Thread() {
            @Override
            public void run() {
                // Runs off the calling thread because initUpdate sleeps at least ten seconds while
                // waiting.
                initUpdate(application.getApplicationContext());
            }
        }.start();


    }

    public void startWeexPage(Activity activity) {
        // Finishing the caller removes it from the back stack, so the start page does not return
        // to it.
        activity.startActivity(new Intent(activity, MccStartActivity.class));
        activity.finish();
    }

    public void toDesignationPage(Activity activity, String path) {
        // Passes false as the third argument to startWeex, and the caller is not finished here,
        // unlike the two start methods.
        WeexCoreManager.startWeex(activity, path, false);
    }

    public void startWeexPageInNativePro(Activity activity, Class launchActivity) {
        // Stored before MccStartActivity starts, so it can be read back through getLaunchActivity.
        this.launchActivity = launchActivity;
        activity.startActivity(new Intent(activity, MccStartActivity.class));
        activity.finish();
    }

    /**************Private**********************/


    private void initJpush(Context context) {
        // The push plugin is found by class name at runtime; a missing class or a failing init
        // call is only printed.
        if (MccProjectConfig.isUseJPush()) {
            try {
                Class clz = Class.forName("org.solmera.plugin.jpush.push.JPushInit");
                Object obj = clz.newInstance();
                Method method = clz.getMethod("init", boolean.class, Context.class);
                method.invoke(obj, true, context);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initHttpFrame() {
        OkHttpClient okHttpClient = VKHttp.getInstance().getOkHttpClient();
        // newBuilder keeps the existing client's settings and changes only the three 10-second
        // timeouts; the rebuilt client replaces the shared one, and retries are set to 0.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        VKHttp.getInstance().setOkHttpClient(builder.build());
        VKHttp.getInstance().setRetryCount(0);
    }

    private void initUpdate(final Context context) {
        try {
            JSONObject optionJSON = new JSONObject();

            try {
                //更新appId
                optionJSON.put("appId", ConstantTools.getInstance().mccId);
                // Starts from the saved package version and replaces it with the app's versionCode
                // when compareVersion ranks the versionCode above it, so the server is sent the
                // higher of the two.
                String lastVersion = WeexInstallHelper.getLastVersion(context);
                String nativeVersion = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (MCCUpdateUtils.compareVersion(nativeVersion, lastVersion) > 0) {
                    lastVersion = nativeVersion;
                }
                optionJSON.put("version", lastVersion);
                optionJSON.put("serverType", ConstantTools.getInstance().updateServerEnv);
                optionJSON.put("envType", ConstantTools.getInstance().packageEnv);
                optionJSON.put("versionLock", ConstantTools.getInstance().versionLock);
                // isDefine is the inverse of isUseDefaultUpdate.
                optionJSON.put("isDefine", isUseDefaultUpdate ? false : true);
            } catch (Exception e) {
                // A failure here still lets initialisation go ahead with whatever keys were put
                // before it.
                e.printStackTrace();
            }

            final UpdateModule updateModule = new UpdateModule();
            updateModule.setContext(context);
            updateModule.initUpdate(optionJSON.toString(), null);
            //等待更新初始化
            Thread.sleep(10 * 1000);

            // After a fixed ten-second pause, the thread polls every 500 ms until WeexConfig
            // reports initialisation complete; there is no timeout, so this loop only ends once
            // that flag is set.
            while (!WeexConfig.getInstance().isInitComplete()) {
                try {
                    Thread.sleep(500);//休眠0.5s
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //初始化完成后，取本地最新版本号
            Logger.i("mcc_update", "isInitComplete:" + WeexConfig.getInstance().isInitComplete());
            // Read again after the wait, with the same versionCode comparison, so the callback
            // compares against the value stored at this point.
            String lastVersion = WeexInstallHelper.getLastVersion(context);
            try {
                String nativeVersion = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (MCCUpdateUtils.compareVersion(nativeVersion, lastVersion) > 0) {
                    lastVersion = nativeVersion;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An existing callback is reused with its earlier lastVersion until one of its methods
            // clears it.
            if (installCallback == null) {
                installCallback = new InstallCallback(context, lastVersion);
            }

            //检查是否有新的更新包
            if (isUseDefaultUpdate) {
                // With isUseDefaultUpdate false, no version check is started here.
                updateModule.checkVersion(null, installCallback);
            }
        } catch (Exception e) {
            // This also catches an InterruptedException from the ten-second sleep.
            e.printStackTrace();
        }
    }

    private void initWeex(Application application) {
        // Image, JS exception and tracking adapters must be set in the config before initialize is
        // called.
        InitConfig.Builder builder = new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setJSExceptionAdapter(new JSExceptionAdapter())
                .setUtAdapter(new WeexTrackAdapter());

        //初始化SDK
        WXSDKEngine.initialize(application, builder.build());


        try {
            //注册Module
            registerModule();
            registerComponent();
        } catch (WXException e) {
            e.printStackTrace();
        }

        WXSDKManager.getInstance().setAccessibilityRoleAdapter(new DefaultAccessibilityRoleAdapter());

        // Plugins are loaded after the custom modules are registered.
        WeexPluginContainer.loadAll(application.getApplicationContext());
    }

    /**
     * 注册自定义的module
     *
     * @throws WXException
     */
    private static void registerModule() throws WXException {
        // JavaScript reaches these classes by the names "navigator" and "toast".
        WXSDKEngine.registerModule("navigator", VKWXNavigatorModule.class);
        WXSDKEngine.registerModule("toast", ToastModule.class);

    }

    /**
     * 注册自定义的组件
     *
     * @throws WXException
     */
    private static void registerComponent() throws WXException {

    }


    private void handleMsg(Context context, Message msg) {
        // Only the update failure code shows a toast; all other codes are ignored.
        switch (msg.what) {
            case WHAT_UPDATE_FAIL:
                Toast.makeText(context, "下载升级包失败，请稍后重试", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /******************GETs AND SETs***************************/

    public boolean isUseDefaultUpdate() {
        return isUseDefaultUpdate;
    }

    public boolean isNative() {
        return isNative;
    }

    public Class getLaunchActivity() {
        return launchActivity;
    }

    public void setLaunchActivity(Class launchActivity) {
        this.launchActivity = launchActivity;
    }

    public String getPackageName() {
        return packageName;
    }

    private class InstallCallback implements MCCInstallCallback {
        private Context context;
        /**
         * The version current when the check began; installComplete compares the new package
         * against it.
         */
        private String lastVersion = null;

        private InstallCallback(Context context, String lastVersion) {
            this.lastVersion = lastVersion;
            this.context = context;
        }

        @Override
        public void downloadProgress(long current, long total) {

        }

        @Override
        public void downloadFail(UpdateLocalInfo local) {
            // A forced update skips the notice; otherwise the failure is posted through handler so
            // the toast is shown on the handler's thread.
            if (!local.isForceUpdate()) {
                handler.sendEmptyMessage(WHAT_UPDATE_FAIL);
            }
            // Clearing the callback lets the next initUpdate build one with a fresh version.
            installCallback = null;
        }

        @Override
        public void installComplete(UpdateLocalInfo local) {
            Logger.i("mcc_update", "立即生效+++++安装完成 old:" + lastVersion + " new:" + local.getNewVersion() +
                    " 新版本大？-->" + MCCUpdateUtils.compareVersion(local.getNewVersion(), lastVersion));
            // The saved version only moves forward, and only for a package that was installed; an
            // equal or older installed version leaves it unchanged.
            if (local.isInstall() && MCCUpdateUtils.compareVersion(local.getNewVersion(), lastVersion) > 0) {
                WeexInstallHelper.saveLastVersion(context, local.getNewVersion());
            }
            installCallback = null;
        }

        @Override
        public void stopInstall(UpdateLocalInfo local) {
            // A stopped install leaves the saved version unchanged.
            installCallback = null;
        }

        @Override
        public void installNative(UpdateLocalInfo local) {
            // Only clears the callback and logs the process id; the native package is not handled
            // here.
            installCallback = null;
            Logger.i("mcc_update", "安装升级包，关闭当前应用：" + android.os.Process.myPid());
        }
    }
}
