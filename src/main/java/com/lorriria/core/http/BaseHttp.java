/*
 * Update code gets the SDK's shared OkHttpClient; the context argument is not used.
 */
package com.lorriria.core.http;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * 版本升级和下载用的 OkHttpClient，与 SDK 共用一个
 */
public class BaseHttp {

    public static OkHttpClient getOkHttpClient(Context context) {
        return com.lorriria.sdk.http.BaseHttp.getOkHttpClient();
    }
}
