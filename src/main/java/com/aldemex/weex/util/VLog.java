/*
 * Keeps a process-wide debug flag that setDebug overwrites.
 */
package com.aldemex.weex.util;

public class VLog {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
