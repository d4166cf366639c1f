package org.solmera.plugin.camera.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Saves the bitmap as a JPEG in the folder dir under external storage and returns its path,
     * or "" when there is none or it cannot be written.
     */
    public static String saveBitmap(String dir, Bitmap b) {
        if (b == null) {
            return "";
        }
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        String jpegName = folder.getPath() + File.separator + "picture_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(jpegName)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return jpegName;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
