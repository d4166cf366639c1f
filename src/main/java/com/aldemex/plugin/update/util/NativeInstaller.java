package com.aldemex.plugin.update.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

public class NativeInstaller {
    /**
     * 原生包安装
     * @param context 上下文
     * @param appPath 安装包路径
     */
    public static void installApp(Context context, String appPath) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider with exactly this
        // authority covers the file's directory.
        String authority = context.getApplicationInfo().packageName + ".mcc.update.provider";
        Logger.i("marvin", "安装包路径：" + appPath);

        File appFile = new File(appPath);
        // A missing file returns silently, with no log and no intent.
        if (appFile.exists()) {
            try {
                // 604 gives the owner read and write and everyone else read, so the installer
                // process can open the file; a failed chmod is only printed.
                Runtime.getRuntime().exec(new String[]{"chmod",
                        "604", appPath});
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(appFile);
            } else {
                // setFlags replaces all flags, so it must run before the addFlags call below, or
                // NEW_TASK would be lost.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, authority, appFile);
            }

            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
