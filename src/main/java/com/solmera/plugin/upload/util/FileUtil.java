package com.solmera.plugin.upload.util;

import android.text.TextUtils;

public class FileUtil {
    private FileUtil() {
    }

    /*获取文件后缀名，包括点号，如返回“.png”*/
    public static String parseFileTypeSuffix(String fileName) {
        // Returns the suffix including the dot, e.g. "img/a.png" gives ".png"; a name without a dot
        // gives ""; null or empty input gives null.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int dot = fileName.lastIndexOf(".");
        return dot > fileName.lastIndexOf("/") ? fileName.substring(dot) : "";
    }
}
