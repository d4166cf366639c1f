/*
 * Offers two static helpers for the update flow: a number-aware comparison of dot-separated
 * version strings, and an MD5 hex digest of a file read from disk.
 */
package com.aldemex.plugin.update.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MCCUpdateUtils {
    /**
     * 比较以点分隔的版本号，如 1.2.10 > 1.2.9，1.0 = 1.0.0；null 比任何版本都旧
     *
     * @return 大于0：version1 较新；0：相同；小于0：version2 较新
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            // One null sorts below any string, and two nulls are equal.
            return version1 == null ? (version2 == null ? 0 : -1) : 1;
        }
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        // Runs to the longer length and reads missing parts as "0", so "1.0" against "1.0.0" ends
        // at 0.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            int result;
            try {
                // Parts are compared as numbers first, so "1.2.10" beats "1.2.9" at the third part
                // (10 > 9).
                result = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
            } catch (NumberFormatException e) {
                // A part that is not a number, such as "0a", falls back to plain string order for
                // that part only.
                result = part1.compareTo(part2);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * 文件的MD5（小写十六进制），文件不可读时为null
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Streams the file in 8 KB chunks so a large package is never loaded whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps leading zeros, so the result is always 32 lowercase characters.
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (Exception e) {
            // Any failure, such as a missing file or an unreadable stream, yields null.
            e.printStackTrace();
            return null;
        }
    }
}
