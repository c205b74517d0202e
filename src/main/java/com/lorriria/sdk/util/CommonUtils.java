/*
 * Static helpers that check account names and mainland mobile numbers, read device identifiers and
 * make random ids. getIMEI falls back to "" whenever the id cannot be read.
 */
package com.lorriria.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtils {

    //账号：6-20位字母或数字，以字母开头
    private static final Pattern ACCOUNT_RULE = Pattern.compile("^[A-Za-z][A-Za-z0-9]{5,19}$");
    //大陆手机号
    private static final Pattern MOBILE_RULE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Examples: "a12345" passes at the 6-character minimum, "abcde" is too short, and "1abcde"
     * starts with a digit. null and "" fail before any matching.
     */
    public static boolean checkAccount(String account) {
        return !TextUtils.isEmpty(account) && ACCOUNT_RULE.matcher(account).matches();
    }

    /**
     * Eleven digits: a 1, then 3 to 9, then nine more. "12345678901" fails on its second digit.
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_RULE.matcher(mobile).matches();
    }

    /**
     * 设备号，没有权限或读不到时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // The permission is checked first, so without READ_PHONE_STATE the telephony service is
        // never asked.
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            //高版本系统不允许读取设备号
            LogUtil.e("CommonUtils", "getIMEI: " + e.getMessage());
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Returns the ANDROID_ID setting as stored. Unlike getIMEI, this needs a non-null context.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMyUUID() {
        // The 36-character UUID string minus its four hyphens gives 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
