/*
 * Reads every properties file under the assets folder "moduleReflect" and, for each one,
 * reflectively creates the class named by "initClassPath" and calls its public method named by
 * "method" with the Context.
 */
package com.aldemex.weex.shell.util;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public class ModuleInitUtils {


    public static void parseModulesInitConfig(Context context) {
        String[] files = null;
        try {
            String path = "moduleReflect";
            files = context.getAssets().list(path);
            // An exception while listing or loading a file stops the remaining files, whereas a
            // failure inside initModule is caught there and the loop continues.
            for (String fileName : files) {
                Properties params = new Properties();
                try (InputStream in = context.getAssets().open(path + "/" + fileName)) {
                    params.load(in);
                }
                initModule(context, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initModule(Context context, Properties properties) {
        try {
            Class<?> classObject = Class.forName(properties.getProperty("initClassPath"));
            // The class needs a public no-arg constructor, and the method must take exactly one
            // Context parameter.
            Object invokeObj = classObject.newInstance();
            Method method = classObject.getMethod(properties.getProperty("method"), Context.class);
            method.invoke(invokeObj, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
