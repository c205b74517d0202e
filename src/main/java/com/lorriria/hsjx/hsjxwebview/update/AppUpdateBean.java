/*
 * Gson-filled update info: isForceUpdate set to 1 hides the dialog's cancel icon, and a non-empty
 * md5 is checked against the downloaded APK.
 */
package com.lorriria.hsjx.hsjxwebview.update;

public class AppUpdateBean{
    /**
     * 版本名称
     */
    public String versionName;

    /**
     * 版本码
     */
    public int versionCode;
    /**
     * 是否强制更新
     */
    public int isForceUpdate;

    /**
     * 更新包下载地址
     */
    public String apkUrl;
    /**
     * 更新包md5码，预备使用
     */
    public String md5;
    /**
     * 更新提示语
     */
    public String versionInfo;
}
