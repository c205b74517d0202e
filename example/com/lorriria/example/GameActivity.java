/*
 * Hosts a JavaScript-enabled WebView and wires the page, JConnectN and the SDK together. onCreate
 * builds jConnectN and exposes it to the page, starts ModoUtil init, and fetches the init data in
 * parallel. Page requests arrive as JConnectNCallback calls. Login, pay, certification,
 * conversation and role records go to ModoUtil, and init data comes from InitHttp. Results flow
 * back through jConnectN's reply methods, and most other events are only logged through show. The
 * login callback, the pending page login message and the logged-in user form the shared state.
 */
package com.lorriria.example;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.hsjx.hsjxwebview.activity.CheckPermissionsActivity;
import com.lorriria.hsjx.hsjxwebview.baseHttp.BaseHttp;
import com.lorriria.hsjx.hsjxwebview.http.InitHttp;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.PayFinishBean;
import com.lorriria.sdk.callback.PayCallback;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.contents.ShareUtil;
import com.tencent.smtt.sdk.WebView;

/**
 * The example's game screen. It does the host's part and no more: it starts the SDK (init with an
 * app id of stubs/server/stubserver/apps.json, then login), hosts JConnectN in its WebView with a
 * MainView and a JConnectNCallback that hands the page's requests to the SDK and to InitHttp, and
 * extends CheckPermissionsActivity so AppUpdateDialog can run in it. What it sees goes to show().
 */
public class GameActivity extends CheckPermissionsActivity implements MainView, JConnectN.JConnectNCallback {
    /**
     * Passed to ModoUtil.init and copied into every Userinfo sent back to the page.
     */
    public static final String APP_ID = "1";
    private final Gson gson = new Gson();
    public WebView webView;
    public JConnectN jConnectN;
    /**
     * Null until the first successful login; certification does nothing while it is null.
     */
    public ModoUserinfo user;
    /**
     * Null until the page asks to log in. Once set it is kept, so later login successes, including
     * account switches through the same callback, answer that same message.
     */
    private ConnectionBean loginRequest;

    /**
     * One callback serves the login started after init, logins the page asks for, and account
     * switches.
     */
    private final ModoMainActivity.ModoLoginCallback loginCallback = new ModoMainActivity.ModoLoginCallback() {
        @Override
        public void success(ModoUserinfo modoUserinfo) {
            user = modoUserinfo;
            show("logged in: " + modoUserinfo.getUsername());
            // A login started from init, before any page request, only records the user and sends
            // nothing to the page.
            if (loginRequest != null) {
                Userinfo userinfo = new Userinfo();
                userinfo.setAppId(APP_ID);
                userinfo.setOpenId(modoUserinfo.getOpenId());
                userinfo.setSignature(modoUserinfo.getSignature());
                userinfo.setTimestamp(modoUserinfo.getTimestamp());
                jConnectN.loginSuccess(loginRequest, userinfo);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // jConnectN must exist before init and requestSdk, because their callbacks call it.
        jConnectN = new JConnectN(this, this, webView);
        jConnectN.setJCNCallback(this);
        // The page reaches jConnectN under the name "JConnectN".
        webView.addJavascriptInterface(jConnectN, "JConnectN");
        // Account switches reuse loginCallback, so user and page are updated the same way as on
        // login.
        ModoUtil.setSwitchCallback(loginCallback);
        ModoUtil.init(APP_ID, new ModoUtil.ModoInitCallback() {
            @Override
            public void success(String msg) {
                show(msg);
                // Login starts only after init succeeds; an init failure is only logged.
                ModoUtil.login(GameActivity.this, loginCallback);
            }

            @Override
            public void failed(String msg) {
                show(msg);
            }
        });
        // Runs without waiting for ModoUtil init, so the page data and the SDK start
        // independently.
        requestSdk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModoUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModoUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the activity's own teardown.
        ModoUtil.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so SDK screens started for result can finish their work.
        ModoUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The only output for most events: a line on standard output with a "[game]" prefix.
     */
    public void show(String text) {
        System.out.println("[game] " + text);
    }

    // MainView
    @Override
    public void setLoadingProgress(int progress, int textRes) {
        // textRes is a string resource id; for progress 40 this prints that text followed by "
        // 40%".
        show(getString(textRes) + " " + progress + "%");
    }

    @Override
    public void showNetFailDialog(String msg) {
        show(msg);
        // Not cancelable, so the back key does not close it.
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false).show();
    }

    @Override
    public void showDebug(boolean enabled) {
        show("debug console " + enabled);
    }

    // JConnectNCallback
    @Override
    public void init(ConnectionBean connectionBean) {
        show("page init");
    }

    @Override
    public void loadUrl(String url) {
        show("game page " + url);
        webView.loadUrl(url);
    }

    @Override
    public void requestSdk() {
        // On success the JSON body is parsed as InitBean and handed to jConnectN. On failure the
        // message is passed through unchanged.
        InitHttp.queryInitUrl("1.0.0", "zh", 1, new BaseHttp.RequestCallback() {
            @Override
            public void success(String msg) {
                jConnectN.getSdkDataSuc(gson.fromJson(msg, InitBean.class));
            }

            @Override
            public void fail(String msg) {
                jConnectN.getSdkDataFail(msg);
            }
        });
    }

    @Override
    public void loginSuc() {
        show("page logged in");
    }

    @Override
    public void loginFail(String error) {
        show("page login failed " + error);
    }

    @Override
    public void login(ConnectionBean connectionBean) {
        // Stored before login starts so that loginCallback can answer this message.
        loginRequest = connectionBean;
        ModoUtil.login(this, loginCallback);
    }

    @Override
    public void pay(String cp_order_id, String openid, String appid, String order_name, String order_amount, String notify_url, String signature, String timestamp, String product_id) {
        // Forwards the page's nine values in order, plus an empty string as the last value. The
        // pay result is only logged and not sent to the page.
        ModoUtil.modoPay(this, cp_order_id, openid, appid, order_name, order_amount, notify_url, signature, timestamp, product_id, "", new PayCallback() {
            @Override
            public void payFinish(PayFinishBean bean) {
                show("pay finished " + bean.orderStatus);
            }
        });
    }

    @Override
    public void doJsReady(ConnectionBean connectionBean) {
        // Answers the page with fixed values ("1.0.0", 1, "zh" twice, an empty string) and
        // InitHttp's version number converted to an Integer.
        jConnectN.doJsReadyCallback(connectionBean, "1.0.0", 1, Integer.valueOf(InitHttp.getVersionNum()), "zh", "zh", "");
    }

    @Override
    public void runProgress(int total, int cur, String proText, String tipText) {
        show("resources " + cur + "/" + total);
    }

    @Override
    public void closeLoading() {
        show("loading closed");
    }

    @Override
    public void reloadGame() {
        webView.reload();
    }

    @Override
    public void exitGame() {
        // Finishing also runs onDestroy, which destroys the SDK.
        finish();
    }

    @Override
    public void showConversation(String parames) {
        ModoUtil.showConversation(this, parames);
    }

    @Override
    public void accountCreate(String accountId) {
        show("account created " + accountId);
    }

    @Override
    public void accountLogin() {
        show("account login");
    }

    @Override
    public void roleCreate(Long roleId, String roleName, String roleServer, Long roleLevel) {
        // A created role is stamped with the current time in seconds; for example, 12345678 ms
        // becomes "12345".
        ModoUtil.addRole(String.valueOf(roleId), String.valueOf(System.currentTimeMillis() / 1000));
    }

    @Override
    public void roleLogin(Long roleId, String roleName, String roleServer, Long roleLevel, String createTime) {
        // Unlike roleCreate, this keeps the creation time the page supplies.
        ModoUtil.addRole(String.valueOf(roleId), createTime);
    }

    @Override
    public void sdk2Adjust(String data) {
        show("adjust " + data);
    }

    @Override
    public void roleLevelUp(String roleName, String roleServer, Long roleLevel) {
        show("role level " + roleLevel);
    }

    @Override
    public void certification(final ConnectionBean connectionBean) {
        // Without a logged-in user the page gets no reply.
        if (user == null) return;
        ModoUtil.authen(this, user, null, new ModoAuthActivity.ModoAuthCallback() {
            @Override
            public void authFail() {
                // Each result is answered on the original message so the page can match it.
                jConnectN.certificationResult(connectionBean, false);
            }

            @Override
            public void authSuc() {
                jConnectN.certificationResult(connectionBean, true);
            }
        });
    }

    /**
     * Always answers "0" and echoes extra back unchanged.
     */
    @Override
    public void playVideo(ConnectionBean connectionBean, Integer adType, String extra) {
        // the example has no ad service
        jConnectN.adVideoCallback(connectionBean, "0", extra);
    }

    @Override
    public void share(ConnectionBean connectionBean, Integer id, String name) {
        ShareUtil.share(this);
        // Answers "1" right after starting the share, without waiting for its outcome.
        jConnectN.shareCallback(connectionBean, "1");
    }

    @Override
    public void onError(String msg) {
        show("error " + msg);
    }

    @Override
    public void onJSError(String message) {
        show("page error " + message);
    }
}
