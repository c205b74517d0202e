/*
 * Opens a share panel through the Umeng social library, offering one fixed remote image and four
 * platforms, and reports the outcome with toasts. The activity is kept in a static field because
 * the single static listener needs a context for its toasts, and each share call replaces it, so
 * the listener uses the most recent activity.
 */
package com.lorriria.sdk.contents;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {

    private static Activity mActivity;

    /**
     * Rebuilt on every share call, so each panel gets a fresh image object tied to the current
     * activity.
     */
    static UMImage image;

    public static void share(Activity activity) {
        mActivity = activity;
        image = new UMImage(mActivity, "http://www.umeng.com/images/pic/social/chart_1.png");

        new ShareAction(mActivity).withMedia(image)
                .setDisplayList(SHARE_MEDIA.FACEBOOK,SHARE_MEDIA.QQ ,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener).open();
    }

    //分享监听器
    static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功的时候回调
            Toast.makeText(mActivity, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败的时候回调
            Toast.makeText(mActivity, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的时候回调了
            Toast.makeText(mActivity, "取消了", Toast.LENGTH_LONG).show();
        }
    };
}
