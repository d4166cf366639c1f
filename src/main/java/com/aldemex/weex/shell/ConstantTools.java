/*
 * Holds the host application's build-time settings, read by reflection from its generated
 * BuildConfig class and then read as plain fields by other classes in this package. getInstance
 * returns the one shared object. init fills the fields, and before it runs they are null.
 */
package com.aldemex.weex.shell;

class ConstantTools {

    String applicationId;
    String appName;
    String appVersionCode;
    String appVersionName;
    String updateServerEnv;
    String packageEnv;
    String mccId;
    String isOpenPush;
    String isOpenIconAndSplash;
    String devDebug;
    String debugRemotePath;
    String versionLock;
    private static final Object lock = new Object();
    private static ConstantTools instance;

    private ConstantTools() {

    }

    /**
     * The lock is taken only while no instance exists; the null check is repeated inside it so two
     * racing threads do not both construct one.
     */
    public static ConstantTools getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConstantTools();
                }
            }
        }
        return instance;
    }

    void init(String rootPackageName) {
        try {
            // BuildConfig needs an accessible no-argument constructor; if the class is missing or
            // cannot be created, the exception is printed and every field keeps its previous
            // value.
            Class buildConfigClz = Class.forName(rootPackageName + ".BuildConfig");
            Object buildConfig = buildConfigClz.newInstance();
            mccId = getStringValue(buildConfigClz, buildConfig, "mccId");
            debugRemotePath = getStringValue(buildConfigClz, buildConfig, "debugRemotePath");
            devDebug = getStringValue(buildConfigClz, buildConfig, "devDebug");
            isOpenIconAndSplash = getStringValue(buildConfigClz, buildConfig, "isOpenIconAndSplash");
            isOpenPush = getStringValue(buildConfigClz, buildConfig, "isOpenPush");
            packageEnv = getStringValue(buildConfigClz, buildConfig, "packageEnv");
            updateServerEnv = getStringValue(buildConfigClz, buildConfig, "updateServerEnv");
            versionLock = getStringValue(buildConfigClz, buildConfig, "versionLock");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String getStringValue(Class buildConfigClz, Object buildConfig, String key) {
        try {
            // String.valueOf turns a field holding null into the text "null" and a boolean or
            // number into its text form, e.g. true becomes "true".
            return String.valueOf(buildConfigClz.getField(key).get(buildConfig));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A missing or unreadable field yields an empty string, so one absent key does not stop
        // the other keys being read.
        return "";
    }
}
