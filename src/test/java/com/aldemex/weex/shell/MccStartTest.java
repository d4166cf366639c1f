package com.aldemex.weex.shell;

import android.app.Activity;
import android.app.Application;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.aldemex.testing.Pages;
import com.aldemex.weex.activity.WXPageActivity;
import com.aldemex.weex.shell.activity.MccStartActivity;
import com.aldemex.weex.shell.util.WeexConfig;
import com.aldemex.weexframe.MainActivity;
import com.aldemex.weexframe.permission.PermissionManager;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MccStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String url(List<Activity> screens) {
        return screens.get(screens.size() - 1).getIntent().getDataString();
    }

    @Test
    public void startReachesThePageWithPermissionsRefusedOrGranted() {
        List<Activity> refused = Pages.start();
        assertEquals(257, shadowOf(refused.get(0)).getLastRequestedPermission().requestCode);
        assertTrue(refused.get(2) instanceof WXPageActivity);

        shadowOf(app).grantPermissions(PermissionManager.DEFAULT_PERMISSIONS);
        List<Activity> granted = Pages.start();
        assertNull(shadowOf(granted.get(0)).getLastRequestedPermission());
        assertEquals(Arrays.asList(MainActivity.class, MccStartActivity.class, WXPageActivity.class),
                Arrays.asList(granted.get(0).getClass(), granted.get(1).getClass(), granted.get(2).getClass()));
    }

    @Test
    public void assetsFirstThenTheCacheUntilTheAppIsNewer() throws Exception {
        assertEquals("assets://assets/dist/index.js", url(Pages.start()));
        for (int i = 0; i < 100 && !WeexConfig.getInstance().isInitComplete(); i++) {
            Thread.sleep(50);
        }
        File cached = new File(app.getFilesDir(), "weex/" + MccProjectConfig.getAppId() + "/index.js");
        assertTrue(cached.exists());
        assertEquals("storage://" + cached, url(Pages.start()));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        assertEquals("assets://assets/dist/index.js", url(Pages.start()));
    }

    @Test
    public void sdCardModeWithoutStoragePermissionStaysOnSplashRemoteModeOpensRemotePath() {
        ConstantTools.getInstance().devDebug = "2";
        List<Activity> screens = Pages.start();
        assertTrue(screens.get(screens.size() - 1) instanceof MccStartActivity);
        assertEquals("SD卡调试，请授予SD卡读写权限，然后退出重新启动App", ShadowToast.getTextOfLatestToast());

        ConstantTools.getInstance().devDebug = "3";
        ConstantTools.getInstance().debugRemotePath = "http://127.0.0.1:9/index.js";
        assertEquals("http://127.0.0.1:9/index.js", url(Pages.start()));
    }

    @Test
    public void everyModuleIsReachableByItsNameAfterStart() throws Exception {
        WXSDKInstance page = Pages.open();
        List<String> names = new ArrayList<>(Arrays.asList("navigator", "toast"));
        BufferedReader plugins = new BufferedReader(new InputStreamReader(app.getAssets().open("weexPlugins")));
        for (String line; (line = plugins.readLine()) != null; ) {
            try {
                names.add(Class.forName(line.trim()).getAnnotation(WeexModule.class).name());
            } catch (ClassNotFoundException notInTheBuildYet) {
            }
        }
        for (String name : names) {
            // registered: the module is made and asked for the method; not registered: IllegalStateException
            assertThrows(name, IllegalArgumentException.class, () -> page.callModuleMethod(name, "-"));
        }
    }
}
