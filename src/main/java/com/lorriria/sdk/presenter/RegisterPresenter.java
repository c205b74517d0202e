/*
 * Registers an account from account, password and code through ModoLoginHttp and relays the result
 * to a RegisterCallback. register shows loading, then the Retrofit callback takes one of three
 * outcomes. An HTTP status equal to NET_SUCCESS_CODE with a successful body passes the returned
 * user info to registerSuccess. A failed body passes the ResponseCode name of its code to
 * registerFailed. Any other status or a transport error passes the error message to
 * registerFailed. The private success and failed helpers hold the null check on the callback, and
 * dismissLoading follows the report on each path.
 */
package com.lorriria.sdk.presenter;

import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.ResponseCode;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPresenter {

    /**
     * May be null; success, failed and the dismiss calls all check it.
     */
    private RegisterCallback mRegisterCallback;

    public RegisterPresenter(RegisterCallback registerCallback) {
        this.mRegisterCallback = registerCallback;
    }

    public void register(String account, String password, String codeStr) {
        if (mRegisterCallback != null)
            mRegisterCallback.showLoading();

        ModoLoginHttp.getInstance().registerByAccount(account, password, codeStr, new Callback<ModoBaseJson<ModoUserinfo>>() {
            @Override
            public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                if (ModoContents.NET_SUCCESS_CODE == response.code()) {
                    ModoBaseJson<ModoUserinfo> baseJson = response.body();
                    if (baseJson.isSuccess()) {
                        // Takes the user data from the body; it is passed on as returned, without
                        // checks.
                        ModoUserinfo userinfo = response.body().getData();

                        success(userinfo);
                    } else {
                        // The failure text is looked up from the body's code rather than taken
                        // from the server message.
                        failed(ResponseCode.getName(baseJson.getCode()));
                    }
                } else {
                    // A status other than NET_SUCCESS_CODE reports the HTTP status message and
                    // ignores the body.
                    failed(response.message());
                }

                if (mRegisterCallback != null)
                    mRegisterCallback.dismissLoading();
            }

            @Override
            public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                // With a null throwable nothing is reported, only loading is dismissed.
                if (t != null) {
                    failed(t.getMessage());
                }

                if (mRegisterCallback != null)
                    mRegisterCallback.dismissLoading();
            }
        });
    }

    private void success(ModoUserinfo userinfo) {
        if (mRegisterCallback != null)
            mRegisterCallback.registerSuccess(userinfo);
    }

    private void failed(String msg) {
        if (mRegisterCallback != null)
            mRegisterCallback.registerFailed(msg);
    }

    public interface RegisterCallback {
        void registerSuccess(ModoUserinfo userinfo);

        void registerFailed(String msg);

        void showLoading();

        void dismissLoading();
    }

}
