/*
 * Retrofit interface that fetches an InitBean by GET, with type as its only query parameter.
 */
package com.lorriria.hsjx.hsjxwebview.http;

import com.lorriria.driverlibrary.bean.InitBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface InitService {
    @GET("/game/init/mdcl/c284/mdgid/10/")
    Call<InitBean> init(@Query("type") int type);
}
