/*
 * Presenter behind the start screen: it installs pending upgrade packages, checks storage
 * permissions for SD-card debugging, decides whether the Weex bundle is served from the local
 * cache or re-copied from assets, and returns the start page URL for the active mode. The view is
 * held weakly, so every use goes through getView and is null-checked, while the application
 * context is kept for background work. In default mode WeexConfig.initComplete is called either at
 * once or only after the background copy finishes.
 */
package com.aldemex.weex.shell.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.aldemex.plugin.update.manager.MCCUpdateManager;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.weex.shell.MccProjectConfig;
import com.aldemex.plugin.update.util.FileIOUtils;
import com.aldemex.weex.shell.util.WeexConfig;
import com.aldemex.weex.shell.util.WeexInstallHelper;
import com.aldemex.weex.util.FileCache;

import java.io.File;
import java.lang.ref.WeakReference;

class MccStartPresenterImpl implements IMccStartPresenter {
    /**
     * get() returns null once the view has been collected, which is why each toast and permission
     * request is guarded.
     */
    private WeakReference<IMccStartView> view;
    private Context context;

    private final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public MccStartPresenterImpl(IMccStartView view) {
        this.view = new WeakReference<>(view);
        // Read once at construction, so the view's activity must be available here because this
        // line dereferences it directly.
        this.context = view.getActivity().getApplicationContext();
    }

    @Override
    public void checkUninstallPackage() {
        if (getApplicationContext() != null) {
            // When a package was installed, its new version becomes the recorded last version that
            // cacheFileIsNew later compares with the app version.
            UpdateLocalInfo updateLocalInfo = MCCUpdateManager.installUpgradePackage(getApplicationContext());
            if (updateLocalInfo != null) {
                WeexInstallHelper.saveLastVersion(getApplicationContext(), updateLocalInfo.getNewVersion());
            }
        }
    }

    @Override
    public boolean startDevSDCardMode() {
        // False both when a permission is missing, in which case a request is issued, and when no
        // activity is available.
        if (!checkSDCardPermissions()) {
            if (getView() != null) {
                getView().showToast("SD卡调试，请授予SD卡读写权限，然后退出重新启动App");
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean startDevDefaultMode() {
        setAssetsConfig();
        return true;
    }

    @Override
    public boolean startDevRemoteMode() {
        return true;
    }

    @Override
    public String getWeexStartPage() {
        // SD-card and remote modes also show a debug toast with the URL; the default mode resolves
        // the URL silently through the application context.
        String url;
        if (MccProjectConfig.isDevDebugSDCardMode()) {
            url = WeexConfig.getInstance().getSDCardStartPage();
            if (getView() != null) {
                getView().showToast("使用SD卡的Weex文件，仅供调试使用!!!\nurl：" + url);
            }
        } else if (MccProjectConfig.isDevDebugRemoteMode()) {
            url = WeexConfig.getInstance().getRemoteStartPage();
            if (getView() != null) {
                getView().showToast("使用远程调试!!!\nurl：" + url);
            }
        } else {
            url = WeexConfig.getInstance().getStartPage(getApplicationContext());
        }
        return url;
    }

    /**
     * 检测SD卡读写权限
     *
     * @return true/false
     */
    private boolean checkSDCardPermissions() {
        boolean granted = false;
        if (getActivity() != null) {
            // Below KITKAT the permission loop is skipped and granted becomes true without any
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean hasPermissions = true;

                for (String permission : STORAGE_PERMISSIONS) {
                    // Stops at the first missing permission; both permissions are then requested
                    // together with request code 101.
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                        hasPermissions = false;
                        break;
                    }
                }
                if (!hasPermissions) {
                    if (getActivity() != null) {
                        ActivityCompat.requestPermissions(getActivity(), STORAGE_PERMISSIONS, 101);
                    }
                    // granted is still false here; the user has to grant access and restart, as
                    // the toast in startDevSDCardMode says.
                    return granted;
                }
            }
            granted = true;
        }
        return granted;
    }

    /**
     * 设置资源路径
     */
    private void setAssetsConfig() {
        /**
         * 缓存文件不比assets旧时，使用本地缓存文件
         */
        boolean useAssets = WeexInstallHelper.cacheFileIsNew(getApplicationContext()) ? false : true;
        /**
         * 缓存中的文件不存在，则使用assets中的文件
         */
        if (!useAssets) {
            String cacheIndex = WeexConfig.getInstance().getCacheStartPage(getApplicationContext());
            if (cacheIndex.startsWith("storage://")) {
                cacheIndex = cacheIndex.substring("storage://".length());
            }
            File cache = new File(cacheIndex);
            if (!cache.exists()) {
                useAssets = true;
            }
        }
        // WeexConfig learns the chosen source before any copy starts.
        WeexConfig.getInstance().initAssetsCache(useAssets);

        //使用assets
        if (useAssets) {
            //删除旧版本资源，重新拷贝资源文件
            deleteOldCopyAssets();
        } else {
            // The cache is usable as it is, so initialization completes synchronously.
            WeexConfig.getInstance().initComplete();
        }
    }

    /**
     * 删除旧版本的Weex文件，然后从Assets拷贝到缓存文件夹
     */
    private void deleteOldCopyAssets() {
        // The copy runs on a background thread so the main thread is not held during activity
        // start; initComplete is called only after delete, copy and version save, so
        // setAssetsConfig returning does not mean the cache is ready.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 100 ms before starting; an interrupt is logged and the work proceeds
                    // anyway.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getApplicationContext() != null) {
                    // 删除本地缓存文件，拷贝assets中的文件过来
                    long start = System.currentTimeMillis();
                    Logger.i("marvin", "拷贝 Assets，开始++++++");
                    WeexInstallHelper.deleteCacheFile(getApplicationContext(), MccProjectConfig.getAppId());// 删除缓存过期文件
                    WeexInstallHelper.copyAssetsToCache(getApplicationContext(), MccProjectConfig.getAppId());
                    // Recording the app version as the last version makes the next launch's
                    // cacheFileIsNew true, so the copy is not repeated.
                    WeexInstallHelper.saveLastVersion(getApplicationContext(), WeexInstallHelper.getAppVersionName(getApplicationContext()));
                    long end = System.currentTimeMillis();
                    Logger.i("marvin", "拷贝 Assets，结束------ " + (end - start));
                    FileIOUtils.printFilePath(FileCache.getWeexFilePath(getApplicationContext(), MccProjectConfig.getAppId()));
                    WeexConfig.getInstance().initComplete();
                }
            }
        }.start();
    }

    private IMccStartView getView() {
        return view == null ? null : view.get();
    }

    private Activity getActivity() {
        return getView() == null ? null : getView().getActivity();
    }

    private Context getApplicationContext() {
        return context;
    }
}
