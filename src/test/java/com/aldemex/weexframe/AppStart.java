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
import java.io.OutputStream;
import java.util.List;

import updateserver.UpdateServer;

/**
 * The app's start as Android runs it, for a person to watch (README "Start"): not a test (its
 * name is outside surefire's patterns). Prints the screens that opened and the start page, and
 * saves a screenshot of each under target/app-start/; the update server stand-in runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File("target/app-start");
        File packages = new File(dir, "packages"); // update packages, listed in packages.txt (README)
        packages.mkdirs();
        new File(packages, "packages.txt").createNewFile();
        UpdateServer server = UpdateServer.start(packages, 0);
        System.setProperty(MCCUpdateBuilder.SERVER_PROPERTY, server.url());
        System.out.println("Update server: " + server.url() + " serving " + packages);
        List<Activity> screens = Pages.start();
        for (int i = 0; i < screens.size(); i++) {
            View decor = screens.get(i).getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(dir, (i + 1) + "-" + screens.get(i).getClass().getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + (i + 1) + ": " + screens.get(i).getClass().getName() + "  (" + png + ")");
        }
        System.out.println("Start page: " + screens.get(screens.size() - 1).getIntent().getDataString());
        server.stop();
    }
}
