/*
 * Retrofit interface for the update query; appId and clid are sent as URL query parameters of a
 * POST, not as a request body.
 */
package com.lorriria.hsjx.hsjxwebview.http;

import com.lorriria.hsjx.hsjxwebview.update.AppUpdateBean;
import com.lorriria.sdk.bean.ModoBaseJson;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UpdateService {
    @POST("/android/apk/info")
    Call<ModoBaseJson<AppUpdateBean>> getInfo(@Query("appId") String appId, @Query("clid") Integer channelId);

}
