/*
 * Serves as the SDK's static entry point, and every piece of state lives in static fields shared
 * by the whole process. init stores the app id and asks a presenter for remote configuration; its
 * success callback fills the flags for customer service, name authentication, the floating window
 * and anti-addiction, plus the login-type string that later calls read. login checks preferences
 * for a saved user JSON, then either re-logs in silently with the stored username and password or
 * opens the login activity. A successful login stores the token that addRole, modoPay and other
 * requests send. Google payment relies on the public key fetched by googleInitData and on a lazily
 * created GooglePlayUtil that onActivityResult, googlePaySuccess and destroy use afterwards.
 */
package com.lorriria.sdk.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorriria.sdk.activity.ModoAntiAddictionActivity;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoConversationWebviewActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoPayWebView;
import com.lorriria.sdk.bean.AntiAddictionBean;
import com.lorriria.sdk.bean.GoogleInitModel;
import com.lorriria.sdk.bean.GooglePayModel;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoConfigBean;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.ResponseCode;
import com.lorriria.sdk.callback.PayCallback;
import com.lorriria.sdk.googlePay.GooglePlayUtil;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.oauth.WXOAuthUtil;
import com.lorriria.sdk.presenter.ModoInitPresenter;
import com.lorriria.sdk.presenter.ModoLoginPresenter;
import com.lorriria.sdk.util.LogUtil;
import com.lorriria.sdk.util.SPUtil;
import com.lorriria.sdk.widget.WindowUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModoUtil {
    private static final String TAG = ModoUtil.class.getSimpleName();

    /**
     * Set by init and read through getAppid; null until init has run.
     */
    private static String mAppid;
    private static ModoInitPresenter mModoInitPresenter;
    /**
     * Becomes true only when the config query succeeds, and a later failed query sets it back to
     * false.
     */
    private static boolean isInitSuccess;
    private static boolean mIsShowCustomer;
    /**
     * Read through getIsNeedNameAuth to decide whether authen opens the authentication screen.
     */
    private static boolean mIsNeedNameAuth;
    /**
     * Gates both showWindow and showWindowAndQueryPermission; while it is false, neither creates
     * the floating window.
     */
    private static boolean mIsShowUser;
    private static String customerUrl;
    /**
     * Raw JSON text from the config, parsed on each getLoginType call.
     */
    private static String loginType;
    /**
     * Filled after a silent login succeeds or through setToken, then sent with addRole and inside
     * the modoPay URL; null until then.
     */
    private static String token;
    /**
     * Starts at 1 until setClid changes it, and goes with role, activation and payment requests.
     */
    private static int clid = 1;
    private static WindowUtil windowUtil;
    /**
     * Built on the first googlePay using whatever public key is stored at that moment; later calls
     * reuse the same instance.
     */
    private static GooglePlayUtil mGooglePlayUtil;
    //悬浮窗权限请求码
    public static final int WINDOW_PERMISON_RESULT_CODE = 21;

    //是否测试
    private static  boolean isDebug =false;
    //是否支付
    private static boolean isAllowPay = false;

    //商品sku
    private static List<String> mSkuList;

    /**
     * Filled by googleInitData; stays null if that request has not completed before the first
     * googlePay.
     */
    private static String base64EncodedPublicKey;

    /**
     * Stored by setSwitchCallback and handed back unchanged by getSwithCallback.
     */
    public static ModoMainActivity.ModoLoginCallback modoLoginCallback;//切换帐号回调

    /**
     * 本地保存的用户信息
     */
    public static final String LOCAL_USER = "local_user";

    /**
     * Writes to the private "config" preferences file; apply updates the in-memory value at once
     * and saves to disk in the background.
     */
    public static void setDevice_token(Context context, String device_token) {
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences .Editor editor = preferences.edit();
        editor.putString("device_token",device_token);
        editor.apply();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public static String getDevice_token(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return  preferences.getString("device_token", "");
    }

    /**
     * The request is asynchronous, so the config-derived fields keep their earlier values until
     * the presenter calls back.
     */
    public static void init(String appId, final ModoInitCallback callback) {
        LogUtil.i(TAG, "版本号：v1.0.2");
        mAppid = appId;
        mModoInitPresenter = new ModoInitPresenter(new ModoInitPresenter.ModoConfigCallback() {
            @Override
            public void success(ModoConfigBean configBean) {
                isInitSuccess = true;
                // Each flag is true only when the server sends exactly "1"; any other value,
                // including null, gives false.
                mIsShowCustomer = "1".equals(configBean.getIsShowCustomer());
                mIsNeedNameAuth = "1".equals(configBean.getIsNeedNameAuth());
                mIsShowUser = "1".equals(configBean.getIsShowUser());
                customerUrl = configBean.getCustomerUrl();
                loginType = configBean.getLoginType();
                isAntiAddiction ="1".equals(configBean.getIsAntiAddiction());
                antiList = configBean.getAntiList();
                if (callback != null){
                    callback.success("modo SDK init success");
                }

            }

            @Override
            public void failed(String msg) {
                // Only the success flag is reset here, so values from an earlier successful config
                // stay in place.
                isInitSuccess = false;
                if (callback != null){
                    callback.failed("modo SDK init failed:" + msg);
                }
            }
        });
        mModoInitPresenter.queryConfi(appId);
    }

    /**
     * 查询google数据初始化
     */
    public static void googleInitData(){
        // The key and SKU list change only when the body is present, reports success and carries
        // data; otherwise, and on network failure, earlier values remain.
        ModoLoginHttp.getInstance().googleInit(new Callback<ModoBaseJson<GoogleInitModel>>() {
            @Override
            public void onResponse(Call<ModoBaseJson<GoogleInitModel>> call, Response<ModoBaseJson<GoogleInitModel>> response) {
                if (response.body()!=null){
                    ModoBaseJson<GoogleInitModel> baseJson = response.body();
                    if (baseJson.isSuccess()){
                        GoogleInitModel googleInitModel = baseJson.getData();
                        if (googleInitModel !=null){
                           mSkuList = googleInitModel.getItemList();
                           base64EncodedPublicKey = googleInitModel.getPublicKey();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ModoBaseJson<GoogleInitModel>> call, Throwable t) {

            }
        });
    }

    /**
     * 角色升级（可多次调用）
     *
     * @param roleId
     * @param roleTime
     */
    public static void addRole(String roleId, String roleTime) {
        // Needs init to have run, because the presenter is created there; the token stays null
        // until a login succeeds.
        mModoInitPresenter.addRole(getAppid(), roleId, roleTime, getClid(), getToken());
    }

    /**
     * 激活游戏
     *
     * @param deviceId
     */
    public static void postDeviceActive(String deviceId) {
        // Like addRole, this depends on the presenter that init creates.
        mModoInitPresenter.deviceActive(getAppid(), getClid(), deviceId);
    }

    /**
     * 登录
     *
     * @param context
     * @param callback
     */
    public static void login(Context context, final ModoMainActivity.ModoLoginCallback callback) {
        // LOCAL_USER holds a ModoUserinfo as JSON; when it is missing or empty, the login screen
        // opens instead of a silent login.
        String userString = SPUtil.getInstance(context).getString(LOCAL_USER);
        if (TextUtils.isEmpty(userString)){
            ModoMainActivity.login(context, "未登录", callback);
        }else {
            localLogin(userString, context, callback);
        }
    }

    /**
     * 本地登录
     *
     * @param userString
     * @param context
     * @param callback
     */
    private static void localLogin(String userString, final Context context, final ModoMainActivity.ModoLoginCallback callback) {
        Gson gson = new Gson();
        final ModoUserinfo userinfo = gson.fromJson(userString, ModoUserinfo.class);
        SPUtil.getInstance(context).putString(LOCAL_USER, gson.toJson(userinfo));
        // If parsing yields null, neither the callback nor the login screen is reached.
        if (userinfo != null) {
                //账号登录
                ModoLoginPresenter modoLoginPresenter = new ModoLoginPresenter(new ModoLoginPresenter.ModoLoginCallback() {
                    @Override
                    public void showLoading() {

                    }

                    @Override
                    public void dismissLoading() {

                    }

                    @Override
                    public void loginSuccess(ModoUserinfo userinfo) {
                        // The token is stored before the callback runs, so code inside the
                        // callback already sees it through getToken.
                        setToken(userinfo.getToken());
                        if (callback != null) callback.success(userinfo);
                    }

                    @Override
                    public void loginFail(String msg) {
                        // When the server rejects the saved credentials, the full login screen
                        // opens with the same callback.
                        ModoMainActivity.login(context, "未登录", callback);
                    }

                    @Override
                    public void showMes(String msg) {

                    }
                });
                // A silent re-login needs both a non-empty username and a non-empty password; if
                // either is empty, the login screen opens.
                if (!TextUtils.isEmpty(userinfo.getUsername()) && !TextUtils.isEmpty(userinfo.getPassword())) {
                    modoLoginPresenter.modoLogin(userinfo.getUsername(), userinfo.getPassword(), getAppid());
                } else {
                    ModoMainActivity.login(context, "未登录", callback);
                }
        }

    }

    public static String getAppid() {
        return mAppid;
    }

    /**
     * 显示客服界面
     *
     * @param context
     * @param param   附带给客户或客服的值
     */
    public static void showConversation(Context context, String param) {
        // With no customer URL in the config, nothing opens; otherwise param becomes the data
        // query value.
        if (!TextUtils.isEmpty(customerUrl))
            ModoConversationWebviewActivity.open(context, customerUrl + "?data=" + param);
    }

    /**
     * 去实名认证
     *
     * @param context
     * @param callback
     */
    public static void authen(Context context, ModoUserinfo modoUserinfo, String tipsTitle, ModoAuthActivity.ModoAuthCallback callback) {
        // The screen opens only when the user is unauthenticated and the config requires
        // authentication; in every other case the callback is never called, and modoUserinfo must
        // not be null.
        if (modoUserinfo.getIsNameAuth()==ModoContents.NAME_AUTH_NONE) {
            if (getIsNeedNameAuth()) {
                ModoAuthActivity.open(context, tipsTitle, callback);
            }
        }
    }


    /**
     * google支付
     * @param activity
     * @param googleGoodId 商品id
     * @param thirdOrderId 服务端订单号
     */
    public static void googlePay(Activity activity,String googleGoodId,String thirdOrderId){
         // The helper is created once and bound to the first activity and key; later purchases
         // reuse it.
         if (mGooglePlayUtil == null) mGooglePlayUtil = new GooglePlayUtil(activity, base64EncodedPublicKey);
         mGooglePlayUtil.buy(activity,googleGoodId,thirdOrderId);
    }


    public static void googlePaySuccess(String purchase){
        ModoLoginHttp.getInstance().googlePay(purchase, new Callback<GooglePayModel>() {
            @Override
            public void onResponse(Call<GooglePayModel> call, Response<GooglePayModel> response) {
                // Both cancel calls run on a successful status and on network failure, but not
                // when the server answers with a different status.
                if (response.body()!=null && response.body().getStatus()==ResponseCode.SUCCESS.getCode()){
                    mGooglePlayUtil.cancleLooperSdkSign();
                    mGooglePlayUtil.cancleNotifyPay();
                    Log.i("后台返回支付状态","后台返回支付成功");
                }
            }

            @Override
            public void onFailure(Call<GooglePayModel> call, Throwable t) {
                mGooglePlayUtil.cancleLooperSdkSign();
                mGooglePlayUtil.cancleNotifyPay();
            }
        });
    }

    /**
     * google支付返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Forwards only results carrying the Google Play request code, and only once googlePay has
        // created the helper.
        if (requestCode == GooglePlayUtil.REQUEST_CODE&&mGooglePlayUtil!=null){
            mGooglePlayUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 是否显示客服
     *
     * @return
     */
    public static boolean isShowCustomer() {
        return mIsShowCustomer;
    }

    /**
     * 设置微信appkey，secret
     *
     * @param appKey
     * @param appSecret
     */
    public static void setWeixin(Context context, String appKey, String appSecret) {
        // Passes the key and secret to WXOAuthUtil; the context goes unused.
        WXOAuthUtil.setWeixin(appKey, appSecret);
    }

    /**
     * 设置facebook
     *
     * @param context
     */
    public static void setFacebook(final Context context) {
    }

    /**
     * modo平台支付，使用webview
     * @param context
     * @param cpOrderId   SDK方订单号
     * @param openid  modo用户Openid
     * @param appid     sdk游戏id
     * @param orderName 商品描述
     * @param orderAmount 商品金额
     * @param notifyUrl SDK方回调地址
     * @param signature  签名
     * @param timestamp  时间戳
     *@param productId 商品id
     * @param extra 拓展参数
     * @param payCallback
     */
    public static void modoPay(Context context, String cpOrderId, String openid, String appid,
                               String orderName, String orderAmount, String notifyUrl, String signature,
                               String timestamp, String productId, String extra, PayCallback payCallback) {
        // Caller values are Uri-encoded, while token and clid go in as-is. extra is appended raw,
        // so it must already begin with "&" and be encoded, as in "&server=2".
        String baseUrl = "cpOrderId=" + Uri.encode(cpOrderId) + "&openid=" + Uri.encode(openid) + "&appid=" + Uri.encode(appid)
                +"&orderName="+ Uri.encode(orderName) + "&orderAmount=" + Uri.encode(orderAmount) + "&notifyUrl=" + Uri.encode(notifyUrl)
                + "&signature=" + Uri.encode(signature) + "&timestamp=" + Uri.encode(timestamp) + "&productId=" + Uri.encode(productId)
                + "&token=" + getToken()+"&clid="+getClid()+"&pkVersion=v1.0.2&platform=Android"+"&area=1"
                +extra;
        // The production or test root is chosen here at call time, followed by the pay/init path
        // and the query string.
        baseUrl = getBaseUrl() + "pay/init?" + baseUrl;
        ModoPayWebView.open(context, baseUrl, payCallback);
    }

    /**
     * 显示悬浮窗，并且检测权限
     */
    public static void showWindowAndQueryPermission(Activity activity) {
        // Nothing happens unless the config enabled the floating window.
        if (mIsShowUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M onward, drawing overlays needs a permission. Without it, the
                // system settings screen opens with request code 21, the window is not created on
                // that path, and showWindow can create it once the result returns.
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, WINDOW_PERMISON_RESULT_CODE);
                } else {
                    // Created only once; later calls from other activities keep the first
                    // instance.
                    if (windowUtil == null) windowUtil = new WindowUtil(activity);
                }
            } else {
                if (windowUtil == null) windowUtil = new WindowUtil(activity);
            }
        }
    }

    /**
     * 显示悬浮框
     */
    public static void showWindow(Activity activity) {
        if (mIsShowUser) {
            // Unlike showWindowAndQueryPermission, this does not check the overlay permission.
            if (windowUtil == null) windowUtil = new WindowUtil(activity);
        }
    }

    public static boolean ismIsShowUser() {
        return mIsShowUser;
    }

    public static boolean getIsNeedNameAuth() {
        return mIsNeedNameAuth;
    }

    public static boolean isIsInitSuccess() {
        return isInitSuccess;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        ModoUtil.token = token;
    }

    public static int getClid() {
        return clid;
    }

    public static void setClid(int clid) {
        ModoUtil.clid = clid;
    }

    /**
     * Passing null lets the next showWindow build a fresh instance.
     */
    public static void setWindowUtil(WindowUtil wu) {
        windowUtil = wu;
    }

    public static WindowUtil getWindowUtil() {
        return windowUtil;
    }

    /**
     * Either helper may never have been created, so each is released only if present.
     */
    public static void destroy() {
        if (windowUtil != null) windowUtil.onDestroy();
        if (mGooglePlayUtil != null) mGooglePlayUtil.destoryHelper();
    }

    public static void onResume() {
        if (windowUtil != null) windowUtil.resume();
    }

    public static void onPause() {
        if (windowUtil != null) windowUtil.pause();
    }

    /**
     * 获取开启哪些登录方式
     *
     * @return
     */
    public static int[] getLoginType() {
        // Returns null when no config has loaded or the string is empty; a config of "[1,3]"
        // yields {1, 3}, and malformed JSON makes Gson throw.
        int[] typeArr = null;
        String authType = loginType;
        if (!TextUtils.isEmpty(authType)) {
            Gson gson = new Gson();
            typeArr = gson.fromJson(authType, int[].class);
            LogUtil.i("TAG", "sd");
        }
        return typeArr;
    }


    /**
     * Each init query ends in exactly one of these calls, with a message prefixed by the SDK.
     */
    public interface ModoInitCallback {
        void success(String msg);

        void failed(String msg);
    }

    public static void setIsDebug(boolean isDebug) {
        ModoUtil.isDebug = isDebug;
    }

    public static void setSwitchCallback(ModoMainActivity.ModoLoginCallback callback){
        modoLoginCallback = callback;
    }

    public static ModoMainActivity.ModoLoginCallback getSwithCallback(){
        return modoLoginCallback;
    }

    public static String getBaseUrl(){
        return isDebug?ModoContents.TEXT_BASE_URL:ModoContents.BASE_URL;
    }
    /**
     * 是否打开防沉迷
     */
    public  static boolean isAntiAddiction = false;
    /**
     * Null until a config query succeeds.
     */
    public  static  List<AntiAddictionBean> antiList;
    /**
     * tipsOrder is passed unchanged to the anti-addiction screen.
     */
    public static void showAntiAddiction(Context context,int tipsOrder){
        if (isAntiAddiction)
            ModoAntiAddictionActivity.open(context,tipsOrder);
    }

    public static List<AntiAddictionBean> getAntiList(){
        return antiList;
    }

}
