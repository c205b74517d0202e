/*
 * Holds the SDK's shared constants: the HTTP success code, the name-authentication states, message
 * codes for window, login and authentication events, the login type keys, and the test and
 * production server roots that ModoUtil.getBaseUrl chooses between.
 */
package com.lorriria.sdk.contents;

public class ModoContents{

    //请求网络成功
    public static final int NET_SUCCESS_CODE = 200;

    //已经实名认证 0-未认证  1-已认证
    public static final int NAME_AUTH_HAS = 1;
    /**
     * ModoUtil.authen compares the user's isNameAuth against this value, and only a match can open
     * the authentication screen.
     */
    public static final int NAME_AUTH_NONE = 0;

    // 关闭当前窗口
    public static final int CLOSE_WINDOW = 100001;

    // 显示消息
    public static final int SHOW_MSG = 100002;

    // 登录成功
    public static final int LOGIN_SUCCESS = 100003;
    // 认证成功
    public static final int AUTH_SUCCESS = 100004;
    // 认证失败
    public static final int AUTH_FAIL = 100005;

    //账号类型登录
    public static final String LOGIN_TYPE_MODO = "modo";
    public static final String LOGIN_TYPE_FB = "fb";
    public static final String LOGIN_TYPE_WX = "wx";
    public static final String LOGIN_TYPE_GG = "gg";

    //测试服务器
    public static final String TEXT_BASE_URL = "http://dev.platform.example/";
    //正式服务器
    public static final String BASE_URL = "https://api.platform.example/";

    public static final String  ANONYMOUS_USER = "anonymous_user";
}
