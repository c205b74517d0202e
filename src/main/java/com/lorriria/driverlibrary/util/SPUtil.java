/*
 * Wraps the private modo_driver preferences file; only string writes are exposed.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存，存在 SharedPreferences 的 modo_driver 文件里
 */
public class SPUtil {
    private static final String FILE_NAME = "modo_driver";
    private SharedPreferences mSp;

    private SPUtil(Context context) {
        // The application context is used, so an Activity passed in is not held by mSp.
        mSp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(Context context) {
        // Each call builds a new wrapper.
        return new SPUtil(context);
    }

    public void putString(String key, String value) {
        // apply saves in the background and returns at once.
        mSp.edit().putString(key, value).apply();
    }
}
