/*
 * Asks the Umeng share API for the Facebook user profile and turns each listener outcome into one
 * FacebookCallBack call. A complete result with an openid becomes success with a ModoFacebookBean;
 * an empty result, an error or a cancel becomes failed with a message. onStart only logs.
 */
package com.lorriria.sdk.oauth;

import android.app.Activity;
import android.text.TextUtils;

import com.lorriria.sdk.bean.ModoFacebookBean;
import com.lorriria.sdk.util.LogUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * facebook授权登录（友盟）
 */
public class FacebookOauthUtil {

    private static final String TAG = "FacebookOauthUtil";

    /**
     * facebook授权，拿到用户资料
     */
    public static void facebookOAuth(Activity activity, final FacebookCallBack callBack) {
        // callBack is used in every branch without a null check, so it must be non-null.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.FACEBOOK, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                LogUtil.i(TAG, "oauth start: " + platform);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A null map or an empty openid counts as failure. Other keys may be absent and
                // then reach the bean as null.
                if (data == null || TextUtils.isEmpty(data.get("openid"))) {
                    callBack.failed("Facebook授权失败");
                    return;
                }
                // Key-to-field mapping: iconurl becomes headUrl and name becomes nickname; gender,
                // openid and unionid keep their meaning.
                callBack.success(new ModoFacebookBean(data.get("gender"), data.get("iconurl"), data.get("name"),
                        data.get("openid"), data.get("unionid")));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // A null Throwable leaves only the prefix text as the message.
                callBack.failed("Facebook授权失败：" + (t == null ? "" : t.getMessage()));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callBack.failed("Facebook授权已取消");
            }
        });
    }

    public interface FacebookCallBack {
        void success(ModoFacebookBean modoFacebookBean);

        void failed(String msg);
    }
}
