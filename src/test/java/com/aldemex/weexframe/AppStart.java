/*
 * Starts an update server over target/app-start/packages and points the app at it through a system
 * property. It then runs the app's start, saves each screen's drawn window as a PNG and prints the
 * paths and the start page URL.
 */
package com.aldemex.weexframe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.aldemex.plugin.update.entry.MCCUpdateBuilder;
import com.aldemex.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import updateserver.UpdateServer;

/**
 * The app's start as Android runs it, to watch (README): no test, its name is outside surefire's
 * patterns. Prints the screens and the start page; screenshots go to target/app-start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File("target/app-start/packages"); // update packages, listed in packages.txt
        dir.mkdirs();
        // The directory and an empty packages.txt must exist before the server starts;
        // createNewFile leaves an existing list untouched.
        new File(dir, "packages.txt").createNewFile();
        UpdateServer server = UpdateServer.start(dir, 0);
        // Set before Pages.start so the start sees this server's URL.
        System.setProperty(MCCUpdateBuilder.SERVER_PROPERTY, server.url());
        System.out.println("Update server: " + server.url() + " over " + dir);
        List<Activity> screens = Pages.start();
        for (int i = 0; i < screens.size(); i++) {
            View decor = screens.get(i).getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; native graphics mode makes draw put
            // real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Files sit one level above the packages directory and are named by screen order and
            // class, e.g. "2-WXPageActivity.png".
            File png = new File(dir.getParent(), (i + 1) + "-" + screens.get(i).getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + (i + 1) + ": " + screens.get(i).getClass().getName() + "  " + png);
        }
        // The last screen opened is the start page, and its intent's data is the URL it loaded.
        System.out.println("Start page: " + screens.get(screens.size() - 1).getIntent().getDataString());
        server.stop();
    }
}
