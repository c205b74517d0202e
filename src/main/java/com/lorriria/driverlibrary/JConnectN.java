/*
 * Bridges a game page running in a WebView and the native host, and drives a timed loading
 * progress bar while the page starts. Messages from the page arrive through callEvent, are moved
 * onto the UI thread, parsed as a ConnectionBean in J2N and dispatched on their event name, mostly
 * to the host's JConnectNCallback. Replies and unsolicited events go the other way through N2J,
 * which serialises a bean and injects it as a javascript: call to window.JConnectN.listenEvent. A
 * Handler advances the bar one point per second through stages (connect, JS ready, resource
 * download, login, finish), each stage cancelling the one before it. A shared retry counter limits
 * how often SDK init data is re-requested before a failure dialog is shown.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.bean.AccountBean;
import com.lorriria.driverlibrary.bean.AdBean;
import com.lorriria.driverlibrary.bean.AuthBean;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.ConsoleBean;
import com.lorriria.driverlibrary.bean.CopyContent;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.LoadingBean;
import com.lorriria.driverlibrary.bean.LogBean;
import com.lorriria.driverlibrary.bean.ModoShareBean;
import com.lorriria.driverlibrary.bean.PayBean;
import com.lorriria.driverlibrary.bean.PayConnectionBean;
import com.lorriria.driverlibrary.bean.RoleLevelUpBean;
import com.lorriria.driverlibrary.bean.TagLayerBean;
import com.lorriria.driverlibrary.bean.TagModuleBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.view.MainView;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JConnectN {
    private final String TAG = "JConnectN";
    /**
     * Progress ceiling for the network-connect stage; once the bar passes 25 the connect stage
     * stops ticking and is treated as a failed connection.
     */
    private final int MAX_CONNECT_PROGRESS = 25;
    /**
     * Ceiling for the JS-ready stage, and the value the bar jumps to when the page reports
     * doJsReady.
     */
    private final int MAX_JS_READY = 50;
    /**
     * Ceiling for the resource-download stage, also set directly when runProgress reports cur >=
     * total.
     */
    private final int MAX_LOAD_RESOURCE_PROGRESS = 100;
    /**
     * Tick interval in milliseconds: each stage advances the bar by one every second, and the
     * 20-second timeout in the constructor is built from it.
     */
    private final int DELAY_TIME_STEP = 1000;

    /**
     * The LOAIDNG_* values are Handler message codes, one per loading stage, not progress amounts.
     */
    private final int LOAIDNG_CONNECT_NETWORK = 3;
    private final int LOAIDNG_DOWNLOADING_RESOURCE = 7;
    private final int LOAIDNG_FINISH = 8;
    private final int LOAIDNG_LOGIN = 9;
    private final int LOAIDNG_JS_FINISH = 16;
    /**
     * A message code too, despite the name; the 20-second wait comes from DELAY_TIME_STEP * 20 in
     * the constructor.
     */
    private final int DELAY_TIME = 6;

    /**
     * Shared by getSdkDataSuc, getSdkDataFail and the connect-timeout branch; retries happen only
     * while it is below MAX_RELOAD_INIT_TIMES.
     */
    private int mReloadInitTimes = 0;
    private final int MAX_RELOAD_INIT_TIMES = 4;
    /**
     * Set from outside through setInit; when true, the connect-timeout branch does not ask the
     * host to request the SDK again.
     */
    private boolean isInit = false;

    private MainView mMainView;
    private Gson mGson;
    /**
     * The most recently parsed page message; each J2N call overwrites it, and loginFail() and some
     * J2N cases reply on it.
     */
    private ConnectionBean mConnectionBean;
    private View mLoadingView;
    private JConnectNCallback mCallback;
    /**
     * Holds the last tagModule payload the page sent, so that onJSError can attach it to the error
     * report.
     */
    private TagModuleBean mTagModuleBean;
    /**
     * Holds the last tagLayerList payload, also attached to onJSError reports.
     */
    private TagLayerBean mTagLayerBean;
    private WebView mWebview;
    private InitBean mInitBean;
    private Activity mActivity;
    /**
     * Current loading-bar value, shared by every Handler stage and by J2N, which can jump it to a
     * stage ceiling.
     */
    private int mProgress;

    public void setJCNCallback(JConnectNCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Implemented by the host; most J2N events forward to one method here, and the host answers
     * through this class's public *Callback and result methods, which call N2J.
     */
    public interface JConnectNCallback {
        void init(ConnectionBean connectionBean);

        void loadUrl(String url);

        void requestSdk();

        void loginSuc();

        void loginFail(String error);

        void login(ConnectionBean connectionBean);

        void pay(String cp_order_id, String openid, String appid, String order_name, String order_amount, String notify_url, String signature, String timestamp, String product_id);

        void doJsReady(ConnectionBean connectionBean);

        void runProgress(int total, int cur, String proText, String tipText);

        void closeLoading();

        void reloadGame();

        void exitGame();

        void showConversation(String parames);

        void accountCreate(String accountId);

        void accountLogin();

        void roleCreate(Long roleId, String roleName, String roleServer, Long roleLevel);

        void roleLogin(Long roleId, String roleName, String roleServer, Long roleLevel, String createTime);

        void sdk2Adjust(String data);

        void roleLevelUp(String roleName, String roleServer, Long roleLevel);

        void certification(ConnectionBean connectionBean);

        void playVideo(ConnectionBean connectionBean, Integer adType, String extra);

        void share(ConnectionBean connectionBean, Integer id, String name);

        void onError(String msg);

        void onJSError(String message);
    }

    /**
     * Starts the connect stage at progress 1 straight away: the first tick makes it 2, and about
     * 24 seconds later the 26th value exceeds MAX_CONNECT_PROGRESS. It also arms a one-off
     * 20-second timeout that only logs.
     */
    public JConnectN(Activity activity, MainView mainView, WebView webview) {
        mWebview = webview;
        mGson = new Gson();
        mActivity = activity;
        mMainView = mainView;
        mProgress = 1;
        mHandler.sendEmptyMessage(LOAIDNG_CONNECT_NETWORK);
        // 20秒后，js没有返回数据，进行提示
        mHandler.sendEmptyMessageDelayed(DELAY_TIME, DELAY_TIME_STEP * 20);
        LogUtil.i(TAG, "版本号：1.0.2");
    }

    public void setLoadingView(View view) {
        this.mLoadingView = view;
    }

    public void setInit(boolean init) {
        this.isInit = init;
    }

    /**
     * Created with the no-Looper constructor, so it runs on the looper of the thread that
     * constructs JConnectN. Each stage case re-posts itself every second until its ceiling, and
     * the following stage removes the previous stage's pending messages so only one stage ticks at
     * a time.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 在连接js，和接收数据的时候进行判定超时
                case DELAY_TIME:
                    // Only logs; getSdkDataSuc cancels this message, and getSdkDataFail cancels it
                    // once retries are used up.
                    ConsoleLogUtil.logE("请求SDK20秒了，还没有返回", "login", 0);
                    break;
                case LOAIDNG_CONNECT_NETWORK:
                    mProgress = mProgress + 1;
                    // Trace: with mProgress at 25 this tick makes it 26, so the else branch runs
                    // and no further connect tick is posted, which ends this stage's chain.
                    if (mProgress <= MAX_CONNECT_PROGRESS) {
                        if (mMainView != null) {
                            mMainView.setLoadingProgress(mProgress, R.string.loaidng_connect_network);
                        }
                        mHandler.sendEmptyMessageDelayed(LOAIDNG_CONNECT_NETWORK, DELAY_TIME_STEP);
                    } else {
                        ConsoleLogUtil.logE("连接SDK错误，连接不上", "login", 0);
                        // The retry count is not incremented here; it only rises in getSdkDataSuc
                        // and getSdkDataFail.
                        if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
                            if (!isInit) {
                                ConsoleLogUtil.logI("重新请求SDK了");
                                if (mCallback != null) {
                                    mCallback.requestSdk();
                                }
                                mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                            }
                        }
                    }
                    break;
                case LOAIDNG_JS_FINISH:
                    // Stops the connect stage in case getSdkDataSuc arrives while it is still
                    // ticking.
                    mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                    mProgress = mProgress + 1;
                    // Ticks from 26 up to 50; doJsReady in J2N jumps straight to 50 and starts the
                    // next stage without waiting for this chain to finish.
                    if (mProgress <= MAX_JS_READY) {
                        if (mMainView != null) {
                            mMainView.setLoadingProgress(mProgress, R.string.loaidng_js_finish);
                        }
                        mHandler.sendEmptyMessageDelayed(LOAIDNG_JS_FINISH, DELAY_TIME_STEP);
                    }
                    break;
                case LOAIDNG_DOWNLOADING_RESOURCE:
                    // Ends the JS-ready chain so the two stages do not both increment mProgress.
                    mHandler.removeMessages(LOAIDNG_JS_FINISH);
                    mProgress = mProgress + 1;
                    // If runProgress already set 100, the next tick makes 101, fails this check
                    // and the chain stops without a further update.
                    if (mProgress <= MAX_LOAD_RESOURCE_PROGRESS) {
                        if (mMainView != null) {
                            mMainView.setLoadingProgress(mProgress, R.string.loaidng_downloading_resource);
                        }
                        mHandler.sendEmptyMessageDelayed(LOAIDNG_DOWNLOADING_RESOURCE, DELAY_TIME_STEP);
                    }
                    break;
                case LOAIDNG_LOGIN:
                    mHandler.removeMessages(LOAIDNG_DOWNLOADING_RESOURCE);
                    mProgress = mProgress + 1;
                    // The login stage stops at 99 so the bar never shows 100 before closeLoading;
                    // if mProgress is already above 98 the first tick posts nothing more.
                    if (mProgress <= 99) {
                        if (mMainView != null) {
                            mMainView.setLoadingProgress(mProgress, R.string.loaidng_login);
                        }
                        mHandler.sendEmptyMessageDelayed(LOAIDNG_LOGIN, DELAY_TIME_STEP);
                    }
                    break;
                case LOAIDNG_FINISH:
                    // Last stage: stops login ticking and hides the loading view if one was set;
                    // no further progress is shown.
                    mHandler.removeMessages(LOAIDNG_LOGIN);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // extra for a plain Handler.
            return false;
        }
    });

    // 游戏通知js，sdk初始化成功
    public void getSdkDataSuc(InitBean initBean) {
        this.mInitBean = initBean;
        ConsoleLogUtil.logI("请求到SDK的init数据", "login", 1);
        // Sets the bar to the end of the connect stage and starts JS-ready ticking before the null
        // check, so the bar moves on even when the data turns out to be missing.
        mProgress = MAX_CONNECT_PROGRESS;
        mHandler.sendEmptyMessage(LOAIDNG_JS_FINISH);
        // Success also counts toward the retry limit, so a null result after earlier failures gets
        // fewer retries.
        mReloadInitTimes++;
        mHandler.removeMessages(DELAY_TIME);
        if (mInitBean == null) {
            ConsoleLogUtil.logE("服务器发生错误,initBean返回为空", "login", 0);
            // Trace: counter 1, 2 or 3 after the increment triggers another requestSdk; at 4 the
            // failure dialog is shown instead.
            if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
                LogUtil.e("TAG", "重新加載的次數;" + mReloadInitTimes);
                if (mCallback != null) {
                    mCallback.requestSdk();
                }
            } else {
                if (mMainView != null) {
                    mMainView.showNetFailDialog("游戏SDK初始化失败，请重启或者联系客服！错误码101");
                }
            }
        } else {
            // The page's game URL comes from the init data; J2N's "init" case later reads
            // mInitBean.url again, so it must be non-null by then.
            mCallback.loadUrl(mInitBean.url);
        }
    }

    // 游戏通知js，sdk初始化失败
    public void getSdkDataFail(String error) {
        // Same counter as getSdkDataSuc: with no earlier calls the first three failures (counts 1
        // to 3) re-request, and the fourth shows the dialog.
        mReloadInitTimes++;
        if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
            LogUtil.e("TAG", "重新加載的次數;" + mReloadInitTimes);
            if (mCallback != null) {
                mCallback.requestSdk();
            }
        } else {
            // The 20-second timeout is cancelled only once retries are exhausted; while retrying
            // it may still fire and log.
            mHandler.removeMessages(DELAY_TIME);
            ConsoleLogUtil.logE("服务器发生错误：" + error, "login", 0);
            if (mMainView != null) {
                mMainView.showNetFailDialog("游戏SDK初始化失败，请重启或者联系客服！错误码101");
            }
        }
    }

    // 游戏接收JS发送的通知,知道收到了相应的方法
    @JavascriptInterface
    public void callEvent(final String method, final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (method) {
                    // 游戏从js拿到数据
                    case "J2N":
                        J2N(json);
                        break;
                    case "LOG":
                        log(json);
                        break;
                    // 游戏接受到js的异常
                    case "onJSError":
                        onJSError(json);
                        break;
                }
            }
        });

    }

    /**
     * Every event is first parsed into mConnectionBean; cases that need typed data parse the same
     * JSON string again with their own type token, while replies usually reuse mConnectionBean so
     * they carry the same event name back.
     */
    public void J2N(String data) {
        mConnectionBean = mGson.fromJson(data, ConnectionBean.class);
        switch (mConnectionBean.event) {
            case "modoLogin":
                // Moves the bar into the login stage before handing login to the host, which later
                // answers through loginSuccess or loginFail.
                mHandler.sendEmptyMessage(LOAIDNG_LOGIN);
                if (mCallback != null) {
                    mCallback.login(mConnectionBean);
                }
                break;
            case "modoPay": {
                // Parsed with the raw class, not a type token, so whether data becomes a PayBean
                // depends on how PayConnectionBean declares that field.
                PayConnectionBean<PayBean> payConnectionBean = mGson.fromJson(data, PayConnectionBean.class);
                PayBean payBean = payConnectionBean.data;
                if (mCallback != null) {
                    mCallback.pay(payBean.cp_order_id, payBean.openid, payBean.appid, payBean.order_name,
                            payBean.order_amount, payBean.notify_url, payBean.signature, payBean.timestamp,
                            payBean.product_id);
                }
                break;
            }
            // 初始化
            case "init":
                if (mCallback != null) {
                    mCallback.init(mConnectionBean);
                }
                // Replies to the page with the URL from the stored init data and a success status;
                // this needs getSdkDataSuc to have stored a non-null InitBean first.
                HashMap<String, String> params = new HashMap<>();
                params.put("url", mInitBean.url);
                params.put("status", "success");
                mConnectionBean.data = params;
                N2J(mConnectionBean);
                ConsoleLogUtil.logI("调用init", "login", 3);
                break;
                // 游戏准备完毕，js 加载完毕
            case "doJsReady":
                // Jumps to the JS-ready ceiling of 50 and starts the download stage, whose first
                // tick removes any remaining JS-ready messages.
                mProgress = MAX_JS_READY;
                if (mMainView != null) {
                    mMainView.setLoadingProgress(mProgress, R.string.loaidng_js_finish);
                }
                mHandler.sendEmptyMessage(LOAIDNG_DOWNLOADING_RESOURCE);
                if (mCallback != null) {
                    mCallback.doJsReady(mConnectionBean);
                }
                break;
            case "runProgress":
                Type type = new TypeToken<ConnectionBean<LoadingBean>>() {
                }.getType();
                ConnectionBean<LoadingBean> connectionBean = mGson.fromJson(data, type);
                LoadingBean loadingBean = connectionBean.data;
                if (mCallback != null) {
                    mCallback.runProgress(loadingBean.total, loadingBean.cur, loadingBean.proText, loadingBean.tipText);
                }
                // Example: cur 10 and total 10 sets the bar to 100; cur 9 of 10 only forwards the
                // numbers to the host and leaves the bar to the ticking stage.
                if (loadingBean.total <= (loadingBean.cur)) {
                    ConsoleLogUtil.logI("調用到runProgress(" + loadingBean.cur + "/" + loadingBean.total + ")", "login", 5);
                    mProgress = MAX_LOAD_RESOURCE_PROGRESS;
                    if (mMainView != null) {
                        mMainView.setLoadingProgress(mProgress, R.string.loaidng_downloading_resource);
                    }
                }
                break;
            case "closeLoading":
                if (mCallback != null) {
                    mCallback.closeLoading();
                }
                ConsoleLogUtil.logI("調用到closeLoading()", "login", 7);
                if (mMainView != null) {
                    // Shows 99 with the finish text, then the FINISH message stops login ticking
                    // and hides the loading view.
                    mMainView.setLoadingProgress(99, R.string.loaidng_finish);
                }
                mHandler.sendEmptyMessage(LOAIDNG_FINISH);
                break;
            case "reloadGame":
                if (mCallback != null) {
                    mCallback.reloadGame();
                }
                break;
            case "exitGame":
                if (mCallback != null) {
                    mCallback.exitGame();
                }
                break;
            case "openUrl":
                try {
                    // Takes the text form of data, for example "{url=X}", splits at the first "="
                    // and strips every "}" to leave "X". Any "}" inside the URL is removed too,
                    // and text without "=" throws and is caught below.
                    String[] keyAndUrl = mConnectionBean.data.toString().split("=", 2);
                    String url = keyAndUrl[1];
                    url = url.replace("}", "");
                    ModoGameWebviewActivity.open(mActivity, url);
                } catch (Exception e) {
                    ConsoleLogUtil.logE(mConnectionBean.event + "数据格式异常", "normal", 3);
                }
                break;
            case "openDebug":
                // data is checked first, then the same JSON is parsed again as ConsoleBean to read
                // the enabled flag.
                if (mConnectionBean.data != null) {
                    Type consoleType = new TypeToken<ConnectionBean<ConsoleBean>>() {
                    }.getType();
                    ConnectionBean<ConsoleBean> bean = mGson.fromJson(data, consoleType);
                    ConsoleBean consoleBean = bean.data;
                    if (mMainView != null) {
                        mMainView.showDebug(consoleBean.enabled);
                    }
                }
                break;
            case "loginSuccess":
                ConsoleLogUtil.logI("loginSuccess:");
                if (mCallback != null) {
                    mCallback.loginSuc();
                }
                break;
            case "loginFail":
                // Stops the connect stage and shows a blocking failure dialog after the host is
                // told; a missing data field is reported to the host as an empty string.
                ConsoleLogUtil.logE("loginFailed:" + mConnectionBean.data, "login", 10000);
                mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                if (mCallback != null) {
                    String loginFailMessage = "";
                    if (mConnectionBean.data != null) {
                        loginFailMessage = mConnectionBean.data.toString();
                    }
                    mCallback.loginFail(loginFailMessage);
                }
                if (mMainView != null) {
                    mMainView.showNetFailDialog("账号登录失败，请重启或者联系客服！错误码104");
                }
                break;
            case "showConversation":
                try {
                    // Parsed with org.json rather than Gson; getJSONObject throws JSONException
                    // when "data" is absent or not an object, and that case is only printed.
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject parames = jsonObject.getJSONObject("data");
                    if (mCallback != null && parames != null) {
                        mCallback.showConversation(parames.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "modoAccountCreate":
                if (mCallback != null) {
                    if (mConnectionBean.data != null) {
                        // data is null-checked on the generic parse, then re-parsed as AccountBean
                        // to read accountId.
                        Type accountCreateType = new TypeToken<ConnectionBean<AccountBean>>() {
                        }.getType();
                        ConnectionBean<AccountBean> accountCreateBean = mGson.fromJson(data, accountCreateType);
                        AccountBean bean = accountCreateBean.data;
                        if (bean != null) {
                            mCallback.accountCreate(bean.accountId);
                        }
                    }
                }
                break;
            case "modoAccountLogin":
                if (mCallback != null) {
                    mCallback.accountLogin();
                }
                break;
            case "modoRoleCreate":
                if (mCallback != null) {
                    // Role create, role login and role level all use RoleLevelUpBean; each passes
                    // on only the fields its callback takes.
                    Type roleCreateType = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                    }.getType();
                    ConnectionBean<RoleLevelUpBean> bean = mGson.fromJson(data, roleCreateType);
                    RoleLevelUpBean roleLevelUpBean = bean.data;
                    if (roleLevelUpBean != null) {
                        mCallback.roleCreate(roleLevelUpBean.roleId, roleLevelUpBean.roleName, roleLevelUpBean.roleServer, roleLevelUpBean.roleLevel);
                    }
                }
                break;
            case "modoRoleLogin":
                if (mCallback != null) {
                    Type roleLoginType = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                    }.getType();
                    ConnectionBean<RoleLevelUpBean> bean = mGson.fromJson(data, roleLoginType);
                    RoleLevelUpBean roleLevelUpBean = bean.data;
                    if (roleLevelUpBean != null) {
                        mCallback.roleLogin(roleLevelUpBean.roleId, roleLevelUpBean.roleName, roleLevelUpBean.roleServer, roleLevelUpBean.roleLevel, roleLevelUpBean.createTime);
                    }
                }
                break;
            case "sdk2Adjust":
                if (mCallback != null) {
                    ConsoleLogUtil.logI("测试调用Adjust的方法：" + mConnectionBean.data.toString());
                    mCallback.sdk2Adjust(mConnectionBean.data.toString());
                }
                break;
            case "tagModule":
                if (mConnectionBean.data != null) {
                    // Converts the generic data to the typed bean by serialising it back to JSON
                    // and parsing it again; nothing is replied to the page.
                    mTagModuleBean = mGson.fromJson(mGson.toJson(mConnectionBean.data), TagModuleBean.class);
                }
                break;
            case "tagLayerList":
                if (mConnectionBean.data != null) {
                    mTagLayerBean = mGson.fromJson(mGson.toJson(mConnectionBean.data), TagLayerBean.class);
                }
                break;
            case "modoSetRoleLevel":
                // Unlike the role create and login cases, this parse runs even when no callback is
                // set; the call is skipped if the data or the callback is null.
                Type roleLevelType = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                }.getType();
                ConnectionBean<RoleLevelUpBean> bean = mGson.fromJson(data, roleLevelType);
                RoleLevelUpBean roleLevelUpBean = bean.data;
                if (roleLevelUpBean != null && mCallback != null) {
                    mCallback.roleLevelUp(roleLevelUpBean.roleName, roleLevelUpBean.roleServer, roleLevelUpBean.roleLevel);
                }
                break;

            case "modoCertification":
                if (mCallback != null) {
                    mCallback.certification(mConnectionBean);
                }
                break;
            case "modoSetLang":
                // A non-empty language is saved under LANGUAGE_CACHE and confirmed with status
                // "1"; null or empty text clears the stored value and sends no reply.
                if (mConnectionBean.data != null && !TextUtils.isEmpty(mConnectionBean.data.toString())) {
                    SPUtil.getInstance(mActivity).putString("LANGUAGE_CACHE", mConnectionBean.data.toString());
                    Map<String, String> statusMap = new HashMap<>();
                    statusMap.put("status", "1");
                    mConnectionBean.data = statusMap;
                    N2J(mConnectionBean);
                } else {
                    SPUtil.getInstance(mActivity).putString("LANGUAGE_CACHE", "");
                }
                break;
            case "modoPlayVideo":
                Type adtype = new TypeToken<ConnectionBean<AdBean>>() {
                }.getType();
                ConnectionBean<AdBean> adBean = mGson.fromJson(data, adtype);
                AdBean ad = adBean.data;
                if (mCallback != null) {
                    // A missing ad payload ends J2N here with only a log line; it is reached only
                    // when a callback is set.
                    if (ad == null) {
                        LogUtil.e(TAG, "广告参数错误");
                        return;
                    }
                    mCallback.playVideo(mConnectionBean, ad.adType, ad.extra.toString());
                }
                break;
            case "modoShare":
                Type shareType = new TypeToken<ConnectionBean<ModoShareBean>>() {
                }.getType();
                ConnectionBean<ModoShareBean> shareCB = mGson.fromJson(data, shareType);
                ModoShareBean sBean = shareCB.data;
                if (mCallback != null && sBean != null) {
                    mCallback.share(mConnectionBean, sBean.id, sBean.name);
                }
                break;
            case "setClipboardData":
                Type copyType = new TypeToken<ConnectionBean<CopyContent>>() {
                }.getType();
                ConnectionBean<CopyContent> copyData = mGson.fromJson(data, copyType);
                CopyContent copy = copyData.data;
                // The clipboard is written and status 1 (a number, not a string) is returned only
                // when content is present; otherwise the page gets no reply.
                if (copy != null && copy.content != null) {
                    ClipboardManager clip = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(copy.content);
                    HashMap<String, Object> params1 = new HashMap<>();
                    params1.put("status", 1);
                    mConnectionBean.data = params1;
                    N2J(mConnectionBean);
                }
                break;
            default:
                // 调用方法不存在
                mConnectionBean.err = "调用方法不存在，方法名：" + mConnectionBean.event;
                N2J(mConnectionBean);
                ConsoleLogUtil.logE("调用方法不存在，方法名：" + mConnectionBean.event, "normal", 10000);
                break;

        }
    }

    /**
     * Reports a page error in three ways: an onJSError event back to the page with the message
     * under "msg", a console log that includes any stored tagModule and tagLayerList data, and the
     * host callback.
     */
    public void onJSError(String message) {
        String error = "Native:@onJSError,message: " + message;
        ConsoleLogUtil.logE(error, "jsError", 10030);
        ConnectionBean<Map<String, String>> connectionBean = new ConnectionBean<>();
        connectionBean.event = "onJSError";
        Map<String, String> data = new HashMap<>();
        data.put("msg", message);
        connectionBean.data = data;
        N2J(connectionBean);
        // Built as one string: each stored tag bean as JSON, in module then layer order, followed
        // by the message.
        String tag = "";
        if (mTagModuleBean != null) {
            tag += "tagModule:" + mGson.toJson(mTagModuleBean);
        }
        if (mTagLayerBean != null) {
            tag += "tagLayerList:" + mGson.toJson(mTagLayerBean);
        }
        tag += "onJsError:" + message;
        ConsoleLogUtil.logE(tag, "tag", 10050);
        if (mCallback != null) {
            mCallback.onJSError(message);
        }
    }

    /**
     * 打印 log
     */
    public void log(String data) {
        // Any parse failure, including malformed JSON, is caught and logged as a generic error
        // instead of escaping into the UI-thread runnable.
        try {
            LogBean logBean = mGson.fromJson(data, LogBean.class);
            ConsoleLogUtil.logI("H5日志输出：" + logBean.logLvl + ":" + logBean.text, "normal", 10001);
        } catch (Exception e) {
            ConsoleLogUtil.logE("服务器打印log发生错误", "normal", 10000);
        }
    }

    /**
     * Lets the host answer an init request itself with its own URL, in the same shape as the
     * "init" case in J2N.
     */
    public void initCallback(ConnectionBean connectionBean, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("status", "success");
        connectionBean.data = params;
        N2J(connectionBean);
    }

    public void loginSuccess(ConnectionBean connectionBean, Userinfo userinfo) {
        // Fields are checked in a fixed order (appId, openId, signature, timestamp); the first
        // empty one is shown as a toast and nothing is sent, so the page gets a reply only when
        // all four are present.
        if (connectionBean != null && userinfo != null) {
            if (TextUtils.isEmpty(userinfo.getAppId())) {
                ToastUtil.showMsg(mActivity.getApplicationContext(), "appId is null");
            } else if (TextUtils.isEmpty(userinfo.getOpenId())) {
                ToastUtil.showMsg(mActivity.getApplicationContext(), "openId is null");
            } else if (TextUtils.isEmpty(userinfo.getSignature())) {
                ToastUtil.showMsg(mActivity.getApplicationContext(), "signature is null");
            } else if (TextUtils.isEmpty(userinfo.getTimestamp())) {
                ToastUtil.showMsg(mActivity.getApplicationContext(), "timestamp is null");
            } else {
                connectionBean.data = userinfo;
                N2J(connectionBean);
            }
        } else {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "connectionBean or userinfo is null");
        }
    }

    /**
     * Replies on mConnectionBean, the last message parsed, so it should be called before another
     * page event replaces the login request.
     */
    public void loginFail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "error");
        mConnectionBean.err = "登录异常";
        mConnectionBean.data = params;
        N2J(mConnectionBean);
    }

    /**
     * Replies to doJsReady with app and language details; the host-side parameter names differ
     * from the keys the page receives, e.g. versionCode is sent as appVersionCode.
     */
    public void doJsReadyCallback(ConnectionBean connectionBean, String appVersion, Integer
            versionCode, Integer versionNum, String sysLang, String userLang, String egretNTVersion) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appVersion", appVersion);
        params.put("appVersionCode", versionCode);
        params.put("appVersionNum", versionNum);
        params.put("sysLang", sysLang);
        params.put("userLang", userLang);
        params.put("egretNTVersion", egretNTVersion);
        connectionBean.data = params;
        N2J(connectionBean);
    }

    /**
     * Replies to modoCertification with an AuthBean whose isAuth flag carries the host's result.
     */
    public void certificationResult(ConnectionBean connectionBean, boolean isCertification) {
        AuthBean authBean = new AuthBean();
        authBean.isAuth = isCertification;
        connectionBean.data = authBean;
        N2J(connectionBean);
    }

    /**
     * Replies to modoPlayVideo with the status and extra the host supplies, both as strings.
     */
    public void adVideoCallback(ConnectionBean connectionBean, String status, String extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("extra", extra);
        connectionBean.data = params;
        N2J(connectionBean);
    }

    public void shareCallback(ConnectionBean connectionBean, String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        connectionBean.data = params;
        N2J(connectionBean);
    }

    /**
     * 网络状态变化
     */
    public void onNetEventCallback(boolean isConnected, String netWorkType) {
        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.event = "modoOnEvent";
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", "netChanged");
        params.put("isConnected", isConnected);
        params.put("networkType", netWorkType);
        connectionBean.data = params;
        N2J(connectionBean);
    }

    /**
     * Also unsolicited, under modoOnEvent with the sub-event btnBack and no other fields.
     */
    public void onBackEventCallback() {
        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.event = "modoOnEvent";
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", "btnBack");
        connectionBean.data = params;
        N2J(connectionBean);
    }

    /**
     * Every message to the page passes through here: the whole bean, event name included, is
     * serialised and handed to addCall.
     */
    private void N2J(ConnectionBean connectionBean) {
        String json = mGson.toJson(connectionBean);
        addCall(json);
    }

    /**
     * 将字符串编码为 JavaScript 字符串字面量，% 也转义以免 javascript: 地址被 URL 解码
     */
    private String toJsStringLiteral(String value) {
        return mGson.toJson(value).replace("%", "\\u0025");
    }

    private void addCall(final String json) {
        // loadUrl is posted to the UI thread because WebView calls must run there, and this method
        // is reached from host callbacks as well as from J2N. A null WebView drops the message
        // silently.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebview != null) {
                    String data = toJsStringLiteral(json);
                    // The JSON text is passed as one string argument, so the page's listenEvent
                    // receives a string and has to parse it itself.
                    mWebview.loadUrl("javascript:" + "window.JConnectN.listenEvent(" + data + ")");
                }
            }
        });

    }
}
