package org.solmera.plugin.camera.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * 功能: 调用系统相机
 */
public class CameraUtil {

    /**
     * Starts the system camera for a result; the camera app writes the photo to path, which is
     * handed to it through VKCameraFileProvider from Android 7.0 on.
     */
    public static void takePicture(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = VKCameraFileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".camera.fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
