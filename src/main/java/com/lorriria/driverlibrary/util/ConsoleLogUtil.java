/*
 * Logs to Logcat under the tag ConsoleLog, with each message prefixed by its type and code.
 */
package com.lorriria.driverlibrary.util;

import android.util.Log;

/**
 * 控制台日志，每条带上类型和编号
 */
public class ConsoleLogUtil {
    private static final String TAG = "ConsoleLog";

    public static void logI(String msg) {
        // Defaults to type "normal" and code 0, so "hi" is logged as "[normal:0] hi".
        logI(msg, "normal", 0);
    }

    public static void logI(String msg, String type, int code) {
        Log.i(TAG, format(msg, type, code));
    }

    public static void logE(String msg, String type, int code) {
        Log.e(TAG, format(msg, type, code));
    }

    private static String format(String msg, String type, int code) {
        return "[" + type + ":" + code + "] " + msg;
    }
}
