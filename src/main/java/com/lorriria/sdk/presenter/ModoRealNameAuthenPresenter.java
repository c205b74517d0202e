/*
 * Sends a real-name verification request (token, name and ID number) through ModoLoginHttp and
 * reports the outcome to an AuthCallback. auth shows loading before the request. In the Retrofit
 * callback, an HTTP status equal to NET_SUCCESS_CODE with a successful body goes to authSuccess. A
 * failed body, another HTTP status, or a transport error goes to authFailed. dismissLoading is
 * called after the result is reported.
 */
package com.lorriria.sdk.presenter;

import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ResponseCode;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModoRealNameAuthenPresenter {

    /**
     * May be null; every callback call checks it first.
     */
    private final AuthCallback mAuthCallback;

    public ModoRealNameAuthenPresenter(AuthCallback callback) {
        mAuthCallback = callback;
    }

    public void auth(String token, String name, String cidNumber) {
        if (mAuthCallback != null)
            mAuthCallback.showLoading();

        ModoLoginHttp.getInstance().auth(token, name, cidNumber, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                // The body is read before the status check but only used in the success-status
                // branch.
                ModoBaseJson baseJson = response.body();
                if (ModoContents.NET_SUCCESS_CODE == response.code()) {
                    if (baseJson.isSuccess()) {
                        if (mAuthCallback != null)
                            mAuthCallback.authSuccess(baseJson.getMsg());
                    } else {
                        if (mAuthCallback != null) {
                            // The failure text is the name ResponseCode gives the body's code, not
                            // the server's msg.
                            mAuthCallback.authFailed(ResponseCode.getName(baseJson.getCode()));
                        }
                    }
                } else {
                    // Any status other than NET_SUCCESS_CODE reports the HTTP status message
                    // without reading the body.
                    if (mAuthCallback != null)
                        mAuthCallback.authFailed(response.message());
                }

                if (mAuthCallback != null)
                    mAuthCallback.dismissLoading();
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                // A null throwable reports no failure, but loading is still dismissed below.
                if (null != t)
                    if (mAuthCallback != null)
                        mAuthCallback.authFailed(t.getMessage());

                if (mAuthCallback != null)
                    mAuthCallback.dismissLoading();
            }
        });
    }

    public interface AuthCallback {
        void authSuccess(String msg);

        void authFailed(String msg);

        void showLoading();

        void dismissLoading();
    }

}
