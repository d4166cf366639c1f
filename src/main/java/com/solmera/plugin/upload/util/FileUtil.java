package com.solmera.plugin.upload.util;

import android.text.TextUtils;

public class FileUtil {
    private FileUtil() {
    }

    /*获取文件后缀名，包括点号，如返回“.png”*/
    public static String parseFileTypeSuffix(String fileName) {
        // Returns the suffix including the dot, e.g. "img/a.png" gives ".png"; a name without a dot
        // gives ""; null or empty input gives null.
        return TextUtils.isEmpty(fileName) ? null : fileName.substring(fileName.lastIndexOf(".") > fileName.lastIndexOf("/") ? fileName.lastIndexOf(".") : fileName.length(), fileName.length());
    }
}
