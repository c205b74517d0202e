/*
 * Runs guest, WeChat and Facebook logins and a device report through ModoLoginHttp. Each login
 * tags its LoginCallback with a type constant, and on success that type picks which
 * ModoMainCallback method receives the ModoUserinfo. Failures of any type go to loginFail.
 * showLoading precedes each login request and dismissLoading follows every response or failure,
 * while the device report only logs through ModoInitPresenter.ReportCallback.
 */
package com.lorriria.sdk.presenter;

import android.content.Context;

import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.ResponseCode;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主页面：游客登录、微信登录、facebook登录、设备上报
 */
public class ModoMainPresenter {

    private static final String TAG = "ModoMainPresenter";
    //登录方式
    private static final int ANONYMOUS = 0;
    private static final int WEIXIN = 1;
    private static final int FACEBOOK = 2;

    private final ModoMainCallback mMainCallback;

    public ModoMainPresenter(ModoMainCallback callback) {
        mMainCallback = callback;
    }

    /**
     * 游客登录
     */
    public void anonymous(Context context, String appId) {
        if (mMainCallback != null)
            mMainCallback.showLoading();

        // The context goes to the HTTP layer along with appId. The ANONYMOUS tag routes success to
        // anonymousSuccess.
        ModoLoginHttp.getInstance().anonymous(context, appId, new LoginCallback(ANONYMOUS));
    }

    /**
     * 微信登录
     */
    public void wxLogin(String appId, String gender, String headUrl, String nickName, String openid, String unionId) {
        if (mMainCallback != null)
            mMainCallback.showLoading();

        // Profile fields are forwarded as given, with no checks here.
        ModoLoginHttp.getInstance().wxLogin(appId, gender, headUrl, nickName, openid, unionId, new LoginCallback(WEIXIN));
    }

    /**
     * facebook登录
     */
    public void fbLogin(String appId, String gender, String headUrl, String nickName, String openid, String unionId) {
        if (mMainCallback != null)
            mMainCallback.showLoading();

        ModoLoginHttp.getInstance().fbLogin(appId, gender, headUrl, nickName, openid, unionId, new LoginCallback(FACEBOOK));
    }

    /**
     * 设备信息上报，结果只记录日志
     */
    public void postDevice(String appId, String token, int clid, String deviceId, String deviceToken) {
        // Logs only: no ModoMainCallback method is called, not even the loading ones.
        ModoLoginHttp.getInstance().postDevice(appId, token, clid, deviceId, deviceToken, new ModoInitPresenter.ReportCallback(TAG, "postDevice"));
    }

    /**
     * One instance per request, holding its login type until the response arrives.
     */
    private class LoginCallback implements Callback<ModoBaseJson<ModoUserinfo>> {
        private final int mType;

        LoginCallback(int type) {
            mType = type;
        }

        @Override
        public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
            ModoBaseJson<ModoUserinfo> baseJson = response.body();
            // For example, a success HTTP code with isSuccess false and code c gives
            // loginFail(ResponseCode.getName(c)). Any other HTTP code gives
            // loginFail(response.message()).
            if (ModoContents.NET_SUCCESS_CODE == response.code() && baseJson != null) {
                if (baseJson.isSuccess()) {
                    success(mType, baseJson.getData());
                } else {
                    failed(ResponseCode.getName(baseJson.getCode()));
                }
            } else {
                failed(response.message());
            }

            if (mMainCallback != null)
                mMainCallback.dismissLoading();
        }

        @Override
        public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
            // With a null Throwable, no loginFail is sent; only dismissLoading runs.
            if (t != null) {
                failed(t.getMessage());
            }

            if (mMainCallback != null)
                mMainCallback.dismissLoading();
        }
    }

    private void success(int type, ModoUserinfo userinfo) {
        if (mMainCallback == null)
            return;
        // default covers ANONYMOUS and any unrecognized type, so an unknown tag still ends in
        // anonymousSuccess.
        switch (type) {
            case WEIXIN:
                mMainCallback.wxLoginSuccess(userinfo);
                break;
            case FACEBOOK:
                mMainCallback.fbLoginSuccess(userinfo);
                break;
            default:
                mMainCallback.anonymousSuccess(userinfo);
                break;
        }
    }

    private void failed(String msg) {
        if (mMainCallback != null)
            mMainCallback.loginFail(msg);
    }

    public interface ModoMainCallback {
        void anonymousSuccess(ModoUserinfo userinfo);

        void loginFail(String msg);

        void showLoading();

        void dismissLoading();

        void wxLoginSuccess(ModoUserinfo userinfo);

        void fbLoginSuccess(ModoUserinfo userinfo);

        void ggLoginSuccess(ModoUserinfo userinfo);
    }
}
