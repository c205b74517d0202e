/*
 * Reads the application's label through PackageManager; toString turns the CharSequence label into
 * a plain String.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {
    /**
     * 应用名称，即 application 的 label
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
