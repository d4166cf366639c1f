/*
 * Runs the app's start through Pages.start and checks what the splash decides: whether it asks for
 * permissions, which start page URL it opens, and whether every module is registered. Several
 * tests start the app more than once within one test, so each later start sees the grants, cached
 * files and settings the earlier steps left behind.
 */
package com.aldemex.weex.shell;

import android.app.Activity;
import android.app.Application;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.aldemex.testing.Pages;
import com.aldemex.weex.activity.WXPageActivity;
import com.aldemex.weex.shell.activity.MccStartActivity;
import com.aldemex.weex.shell.util.WeexConfig;
import com.aldemex.weexframe.permission.PermissionManager;
import com.taobao.weex.WXSDKInstance;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MccStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Activity last(List<Activity> screens) {
        return screens.get(screens.size() - 1);
    }

    @Test
    public void startReachesThePageWithPermissionsRefusedOrGranted() {
        List<Activity> refused = Pages.start();
        // With nothing granted the first screen asks for permissions with request code 257, and
        // Pages answers with the denials that stand. Start must still end on the page activity.
        assertEquals(257, shadowOf(refused.get(0)).getLastRequestedPermission().requestCode);
        assertTrue(last(refused) instanceof WXPageActivity);

        // Once DEFAULT_PERMISSIONS are granted no request is made, and the second screen is the
        // MccStartActivity.
        shadowOf(app).grantPermissions(PermissionManager.DEFAULT_PERMISSIONS);
        List<Activity> granted = Pages.start();
        assertNull(shadowOf(granted.get(0)).getLastRequestedPermission());
        assertTrue(granted.get(1) instanceof MccStartActivity && last(granted) instanceof WXPageActivity);
    }

    @Test
    public void assetsFirstThenTheCacheUntilTheAppIsNewer() throws Exception {
        assertEquals("assets://assets/dist/index.js", last(Pages.start()).getIntent().getDataString());
        // Polls at most 100 times at 50 ms, i.e. 5 s, for the copy to finish.
        for (int i = 0; i < 100 && !WeexConfig.getInstance().isInitComplete(); i++) {
            Thread.sleep(50); // the copy to the cache
        }
        assertTrue("assets not copied within 5 s", WeexConfig.getInstance().isInitComplete());
        File cached = new File(app.getFilesDir(), "weex/" + MccProjectConfig.getAppId() + "/index.js");
        assertEquals("storage://" + cached, last(Pages.start()).getIntent().getDataString());
        assertTrue(cached.exists());

        // Changing the package's version name makes the next start return to the assets.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        assertEquals("assets://assets/dist/index.js", last(Pages.start()).getIntent().getDataString());
    }

    @Test
    public void sdCardModeWithoutStoragePermissionStaysOnSplashRemoteModeOpensRemotePath() {
        // Debug mode "2" without storage permission keeps start on the splash screen and shows
        // this toast.
        ConstantTools.getInstance().devDebug = "2";
        assertTrue(last(Pages.start()) instanceof MccStartActivity);
        assertEquals("SD卡调试，请授予SD卡读写权限，然后退出重新启动App", ShadowToast.getTextOfLatestToast());

        // Debug mode "3" opens debugRemotePath exactly as given.
        ConstantTools.getInstance().devDebug = "3";
        ConstantTools.getInstance().debugRemotePath = "http://127.0.0.1:9/index.js";
        assertEquals("http://127.0.0.1:9/index.js", last(Pages.start()).getIntent().getDataString());
    }

    @Test
    public void everyModuleIsReachableAndTheModuleReflectInitRanAfterStart() throws Exception {
        WXSDKInstance page = Pages.open();
        assertTrue(QbSdk.getIsInitX5Environment()); // assets/moduleReflect/filePreview
        List<String> names = new java.util.ArrayList<>(Arrays.asList("navigator", "toast"));
        // The weexPlugins asset lists module class names separated by whitespace; each class's
        // WeexModule annotation gives the name to call.
        for (Scanner plugins = new Scanner(app.getAssets().open("weexPlugins")); plugins.hasNext(); ) {
            names.add(Class.forName(plugins.next()).getAnnotation(WeexModule.class).name());
        }
        for (String name : names) { // not registered: IllegalStateException
            // No module has a method "-", so a registered module answers with
            // IllegalArgumentException; the module name is the assertion message.
            assertThrows(name, IllegalArgumentException.class, () -> page.callModuleMethod(name, "-"));
        }
    }
}
