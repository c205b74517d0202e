/*
 * Runs account-password and phone-code logins through ModoLoginHttp and drives a ModoLoginCallback
 * in a fixed order: showLoading before the request, then loginSuccess or loginFail, then
 * dismissLoading. Both logins use the same LoginCallback, so their results are handled
 * identically.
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

/**
 * 账号登录和手机号登录
 */
public class ModoLoginPresenter {

    private final ModoLoginCallback mLoginCallback;

    public ModoLoginPresenter(ModoLoginCallback callback) {
        mLoginCallback = callback;
    }

    public void modoLogin(String username, String pwd, String appId) {
        if (mLoginCallback != null)
            mLoginCallback.showLoading();

        ModoLoginHttp.getInstance().loginByAccount(username, pwd, appId, new LoginCallback());
    }

    /**
     * Same flow as modoLogin. phone, code and state go to the phone login request with appId.
     */
    public void phoneLogin(String phone, String code, String appId, String state) {
        if (mLoginCallback != null)
            mLoginCallback.showLoading();

        ModoLoginHttp.getInstance().loginByPhone(phone, code, appId, state, new LoginCallback());
    }

    /**
     * Decision order: first an HTTP code equal to NET_SUCCESS_CODE with a body, then the body's
     * isSuccess. A business failure turns its code into text through ResponseCode.getName; any
     * other HTTP result uses response.message().
     */
    private class LoginCallback implements Callback<ModoBaseJson<ModoUserinfo>> {
        @Override
        public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
            ModoBaseJson<ModoUserinfo> baseJson = response.body();
            if (ModoContents.NET_SUCCESS_CODE == response.code() && baseJson != null) {
                if (baseJson.isSuccess()) {
                    success(baseJson.getData());
                } else {
                    failed(ResponseCode.getName(baseJson.getCode()));
                }
            } else {
                failed(response.message());
            }

            // dismissLoading runs after the result callback on every onResponse path.
            if (mLoginCallback != null)
                mLoginCallback.dismissLoading();
        }

        @Override
        public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
            // With a null Throwable, no loginFail is sent; only dismissLoading runs.
            if (t != null) {
                failed(t.getMessage());
            }

            if (mLoginCallback != null)
                mLoginCallback.dismissLoading();
        }
    }

    /**
     * Both success and failed do nothing when the callback is null.
     */
    private void success(ModoUserinfo userinfo) {
        if (mLoginCallback != null)
            mLoginCallback.loginSuccess(userinfo);
    }

    private void failed(String msg) {
        if (mLoginCallback != null)
            mLoginCallback.loginFail(msg);
    }

    public interface ModoLoginCallback {
        void showLoading();

        void dismissLoading();

        void loginSuccess(ModoUserinfo userinfo);

        void loginFail(String msg);

        void showMes(String msg);
    }
}
