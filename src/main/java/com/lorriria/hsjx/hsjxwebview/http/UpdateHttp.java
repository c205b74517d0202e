/*
 * Asks the update endpoint for an app's latest APK info, asynchronously. Each getUpdate builds a
 * fresh Retrofit with the Gson converter and BaseHttp's shared OkHttp client. It then enqueues
 * UpdateService.getInfo, so the caller's Callback receives either the parsed
 * ModoBaseJson<AppUpdateBean> or the failure.
 */
package com.lorriria.hsjx.hsjxwebview.http;

import com.lorriria.hsjx.hsjxwebview.baseHttp.BaseHttp;
import com.lorriria.hsjx.hsjxwebview.update.AppUpdateBean;
import com.lorriria.sdk.bean.ModoBaseJson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * http工具
 */
public class UpdateHttp {

    public static final String BASE_URL = "https://official.example/";

    public static void getUpdate(final String appId , final Integer channelId, final Callback<ModoBaseJson<AppUpdateBean>> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(BaseHttp.getOkHttpClient())
                .build();
        UpdateService updateService = retrofit.create(UpdateService.class);
        Call<ModoBaseJson<AppUpdateBean>> call = updateService.getInfo(appId , channelId) ;
                // enqueue returns at once; results arrive only through the callback.
                call.enqueue(callback);
    }
}
