/*
 * Wraps three ModoLoginHttp requests. The config query reports to a ModoConfigCallback. The role
 * and activation reports only log their outcome through ReportCallback, which ModoMainPresenter
 * also reuses. The constructor's callback may be null, and every use checks for that.
 */
package com.lorriria.sdk.presenter;

import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoConfigBean;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 初始化：配置表查询，角色和激活上报
 */
public class ModoInitPresenter {

    private static final String TAG = "ModoInitPresenter";
    private final ModoConfigCallback mConfigCallback;

    public ModoInitPresenter(ModoConfigCallback callback) {
        mConfigCallback = callback;
    }

    /**
     * 查询配置表
     */
    public void queryConfi(String appId) {
        // Success needs both an HTTP code equal to ModoContents.NET_SUCCESS_CODE and a non-null
        // body. If either is missing, response.message() goes to failed.
        ModoLoginHttp.getInstance().queryConfig(appId, new Callback<ModoConfigBean>() {
            @Override
            public void onResponse(Call<ModoConfigBean> call, Response<ModoConfigBean> response) {
                ModoConfigBean configBean = response.body();
                if (ModoContents.NET_SUCCESS_CODE == response.code() && configBean != null) {
                    if (mConfigCallback != null)
                        mConfigCallback.success(configBean);
                } else {
                    if (mConfigCallback != null)
                        mConfigCallback.failed(response.message());
                }
            }

            @Override
            public void onFailure(Call<ModoConfigBean> call, Throwable t) {
                // failed receives null when no Throwable is supplied.
                if (mConfigCallback != null)
                    mConfigCallback.failed(t == null ? null : t.getMessage());
            }
        });
    }

    /**
     * 角色信息上报
     */
    public void addRole(String appId, String roleId, String roleTime, int clid, String token) {
        // clid is passed before roleTime here, the reverse of this method's own parameter order.
        ModoLoginHttp.getInstance().addRole(appId, roleId, clid, roleTime, token, new ReportCallback(TAG, "addRole"));
    }

    /**
     * 激活上报
     */
    public void deviceActive(String appId, int clid, String deviceId) {
        ModoLoginHttp.getInstance().deviceActive(appId, clid, deviceId, new ReportCallback(TAG, "deviceActive"));
    }

    /**
     * 上报结果只记录日志
     */
    static class ReportCallback implements Callback<ModoBaseJson> {
        private final String mTag;
        private final String mName;

        ReportCallback(String tag, String name) {
            mTag = tag;
            mName = name;
        }

        /**
         * Logs the body's code and msg whenever a body is present, checking neither the HTTP code
         * nor business success. Only a missing body is logged at error level, with the HTTP status
         * and message.
         */
        @Override
        public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
            ModoBaseJson baseJson = response.body();
            if (baseJson != null) {
                LogUtil.i(mTag, mName + ": " + baseJson.getCode() + " " + baseJson.getMsg());
            } else {
                LogUtil.e(mTag, mName + ": " + response.code() + " " + response.message());
            }
        }

        @Override
        public void onFailure(Call<ModoBaseJson> call, Throwable t) {
            // Transport failures are logged at error level with the Throwable's message, or null.
            LogUtil.e(mTag, mName + " failed: " + (t == null ? null : t.getMessage()));
        }
    }

    /**
     * success gets a non-null bean from a response with the success code. failed gets the HTTP
     * message or the Throwable message, and either may be null.
     */
    public interface ModoConfigCallback {
        void success(ModoConfigBean configBean);

        void failed(String msg);
    }
}
