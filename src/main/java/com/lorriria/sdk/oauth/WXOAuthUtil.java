/*
 * Keeps the WeChat appKey and secret in static fields and runs WeChat authorization through the
 * Umeng share API. It reports a ModoWeixinBean or a failure message to WXCallback. setWeixin must
 * run before wxOAuth; until then every wxOAuth call fails at once without starting authorization.
 */
package com.lorriria.sdk.oauth;

import android.app.Activity;
import android.text.TextUtils;

import com.lorriria.sdk.bean.ModoWeixinBean;
import com.lorriria.sdk.util.LogUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 微信授权登录（友盟）
 */
public class WXOAuthUtil {

    private static final String TAG = "WXOAuthUtil";

    /**
     * Process-wide values shared by all callers. Here they serve only to gate wxOAuth.
     */
    private static String mAppKey;
    private static String mAppSecret;

    /**
     * 设置微信 appkey、secret
     */
    public static void setWeixin(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    /**
     * 微信授权，拿到用户资料
     */
    public static void wxOAuth(Activity activity, final WXCallback callback) {
        // Both values must be non-empty. Otherwise the callback is told before any Umeng call, so
        // onStart never logs in that case.
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            callback.failed("微信 appKey 未设置");
            return;
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                LogUtil.i(TAG, "oauth start: " + platform);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A null map or an empty openid counts as failure. Other keys may be absent and
                // then reach the bean as null.
                if (data == null || TextUtils.isEmpty(data.get("openid"))) {
                    callback.failed("微信授权失败");
                    return;
                }
                // Key-to-field mapping: iconurl becomes headUrl and name becomes nickname; gender,
                // openid and unionid keep their meaning.
                callback.success(new ModoWeixinBean(data.get("gender"), data.get("iconurl"), data.get("name"),
                        data.get("openid"), data.get("unionid")));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // A null Throwable leaves only the prefix text as the message.
                callback.failed("微信授权失败：" + (t == null ? "" : t.getMessage()));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callback.failed("微信授权已取消");
            }
        });
    }

    public interface WXCallback {
        void success(ModoWeixinBean modoWeixinBean);

        void failed(String msg);
    }
}
