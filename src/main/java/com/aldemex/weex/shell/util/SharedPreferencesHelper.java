/*
 * Wraps the private "mcc_weex_shell" preferences file with a string getter and setter.
 */
package com.aldemex.weex.shell.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static final String NAME = "mcc_weex_shell";
    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        // Uses the application context so a helper never holds an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        // Each call builds a new helper, but all of them read the same preferences file.
        return new SharedPreferencesHelper(context);
    }

    public void putString(String key, String value) {
        // apply writes in the background, and a following getString already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
