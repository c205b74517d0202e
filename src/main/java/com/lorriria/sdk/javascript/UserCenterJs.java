/*
 * Bridges a user center WebView page and the native SDK. The @JavascriptInterface methods let page
 * script switch account, open real-name authentication or close the page. An EventBus subscriber
 * pushes native results back into the same WebView. Building the object registers it with the
 * default EventBus, so it receives LOGIN_SUCCESS and AUTH_SUCCESS messages on the main thread
 * while registered.
 */
package com.lorriria.sdk.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoRealNameAuthenActivity;
import com.lorriria.sdk.activity.ModoUserCenterWebviewActivity;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterJs {

    private Context mContext;
    private Activity mActivity;
    private WebView mWebview;

    /**
     * Page script calls this on a WebView background thread. It does nothing when ModoUtil holds
     * no switch callback.
     */
    @JavascriptInterface
    public void swithAccount() {
        // shift account
        if (ModoUtil.getSwithCallback() != null) {
            ModoMainActivity.login(mContext, "已登录", ModoUtil.getSwithCallback());
        }
    }

    @JavascriptInterface
    public void certification() {
        // open certication
        ModoRealNameAuthenActivity.open(mContext);
    }

    @JavascriptInterface
    public void close() {
        // close user center
        ModoUserCenterWebviewActivity.close(mActivity);
    }

    public UserCenterJs(Context context, Activity activity, WebView webview) {
        mContext = context;
        mActivity = activity;
        mWebview = webview;
        // Fields are set before registering, so an event delivered right after registration finds
        // mWebview already assigned.
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN delivery is needed because WebView methods must run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message msg) {
        switch (msg.what) {
            case ModoContents.LOGIN_SUCCESS:

                // login success: reload the user centre for the new account
                mWebview.clearCache(false);
                mWebview.clearHistory();
                // For LOGIN_SUCCESS, msg.obj must be a ModoUserinfo, otherwise this cast throws.
                ModoUserinfo userinfo = (ModoUserinfo) msg.obj;
                // Reloads the page with the new account's token, using the same fixed version and
                // area=1 as queryConfig.
                mWebview.loadUrl(ModoUtil.getBaseUrl() + "usercenter/to/page?" + "appid=" + ModoUtil.getAppid() + "&token=" + userinfo.getToken() + "&platform=Android&clid=" + ModoUtil.getClid() + "&version=v1.0.2" + "&area=1");
                break;
            case ModoContents.AUTH_SUCCESS:
                // certification success
                mWebview.loadUrl("javascript:authCallback(1)");
                break;
            default:
                break;
        }
    }

}
