/*
 * Declares one Retrofit GET on a fixed path, sending channel and gamekey as query parameters and
 * expecting a BaseJson-wrapped UpdateBean.
 */
package com.lorriria.core.update;

import com.lorriria.core.http.BaseJson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateService {
    @GET("/game/sourceChannel/mdcl/c189/mdgid/6/")
    Call<BaseJson<UpdateBean>> getUpdate(@Query("channel") String channel, @Query("gamekey") String gamekey);
}
