/*
 * Reads and writes strings in the private "modo_sdk" SharedPreferences file.
 */
package com.lorriria.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SPUtil {

    private static final String SP_NAME = "modo_sdk";
    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        // Uses the application context, so the wrapper never holds an Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(Context context) {
        // Each call builds a new wrapper, but all of them share one preferences file.
        return new SPUtil(context);
    }

    /**
     * 没有保存时返回 ""
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply changes memory at once and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }
}
