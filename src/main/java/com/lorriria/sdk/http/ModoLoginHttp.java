/*
 * Wraps the account, device, role, config and Google purchase endpoints declared in
 * ModoLoginService behind one shared instance. Each public method builds a Retrofit Call through
 * getService and enqueues it, so the caller's Callback gets the result asynchronously. getService
 * in turn builds the Retrofit object from ModoUtil's base URL, a Gson converter and BaseHttp's
 * OkHttp client. Most requests carry the "Android" platform string and a fixed pkVersion value,
 * and login-type requests also carry the clid read from ModoUtil. The instance, the Retrofit
 * object and the service proxy are each created on first use and reused for every later request.
 */
package com.lorriria.sdk.http;

import android.content.Context;

import com.lorriria.sdk.bean.GoogleInitModel;
import com.lorriria.sdk.bean.GooglePayModel;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoConfigBean;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.BASE64Encoder;
import com.lorriria.sdk.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *  modo 登录接口
 *
 */
public class ModoLoginHttp {

    /**
     * Sent as the platform query parameter by every request method except googleInit and
     * googlePay.
     */
    private final String mPlatform = "Android";
    private static ModoLoginHttp mInstance;
    private Retrofit mRetrofit;
    private ModoLoginService mModoLoginService;

    private ModoLoginHttp() {

    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static ModoLoginHttp getInstance() {
        if (mInstance == null) {
            mInstance = new ModoLoginHttp();
        }
        return mInstance;
    }

    /**
     * Built once, so the base URL is read from ModoUtil only on the first request and kept for all
     * later ones.
     */
    private Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder().baseUrl(ModoUtil.getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).client(BaseHttp.getOkHttpClient()).build();
        }
        return mRetrofit;
    }

    /**
     * The proxy is created from the cached Retrofit on first use; every public method goes through
     * here.
     */
    private ModoLoginService getService() {
        if (mModoLoginService == null) {
            mModoLoginService = getRetrofit().create(ModoLoginService.class);
        }
        return mModoLoginService;
    }

    /**
     * 发送短信验证码
     * @param phone
     * @param callback
     */
    public void sendSms(String phone, Callback<ModoBaseJson> callback) {
        // Retrofit sends the request off the calling thread and reports success or failure to the
        // callback.
        Call<ModoBaseJson> sendSms = getService().sendSms(mPlatform, "v1.0.2", phone);
        sendSms.enqueue(callback);
    }

    /**
     * 手机号登录接口
     * @param phone
     * @param code
     * @param appId
     * @param state
     * @param callback
     */
    public void loginByPhone(String phone, String code, String appId, String state, Callback<ModoBaseJson<ModoUserinfo>> callback) {

        try {
            // URL-encodes state as UTF-8 before it becomes a query parameter, so "a b" becomes
            // "a+b"; if encoding throws, the catch leaves state unchanged.
            state = URLEncoder.encode(state, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Call<ModoBaseJson<ModoUserinfo>> call = getService().loginByPhone(mPlatform, "v1.0.2", phone, code, appId, state, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**
     * 账号注册接口
     * @param userName
     * @param password
     * @param appId
     * @param callback
     */
    public void registerByAccount(String userName, String password, String appId, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        BASE64Encoder encoder = new BASE64Encoder();
        // The password bytes, in the platform default charset, are Base64-encoded before sending;
        // loginByAccount encodes the same way, so a registered password matches at login.
        String encodedPassword = encoder.encode(password.getBytes());
        Call<ModoBaseJson<ModoUserinfo>> call = getService().registerByAccount(mPlatform, "v1.0.2", userName, encodedPassword, appId, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**
     * 账号登录接口
     * @param userName
     * @param password
     * @param appId
     * @param callback
     */
    public void loginByAccount(String userName, String password, String appId, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        BASE64Encoder encoder = new BASE64Encoder();
        String encodedPassword = encoder.encode(password.getBytes());
        Call<ModoBaseJson<ModoUserinfo>> call = getService().loginByAccount(mPlatform, "v1.0.2", userName, encodedPassword, appId, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**设备注册登录接口
     * @param context
     * @param appId
     * @param callback
     */
    public void anonymous(Context context, String appId, Callback<ModoBaseJson<ModoUserinfo>> callback) {

        // The anonymous account is tied to the identifier returned by CommonUtils.getIMEI, sent as
        // deviceId.
        String deviceId = CommonUtils.getIMEI(context);
        Call<ModoBaseJson<ModoUserinfo>> call = getService().anonymous(mPlatform, "v1.0.2", appId, ModoUtil.getClid(), deviceId);
        call.enqueue(callback);
    }

    /**获取配置表
     * @param appId
     * @param callback
     */
    public void queryConfig(String appId, Callback<ModoConfigBean> callback) {
        // This endpoint takes the fixed version under the query name "version" rather than
        // "pkVersion". It fixes area at 1, the same area the user center URL in UserCenterJs uses.
        Call<ModoConfigBean> call = getService().queryConfig(mPlatform, appId, "v1.0.2", 1, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**
     * 实名认证接口
     * @param token
     * @param cardName
     * @param cardNo
     * @param callback
     */
    public void auth(String token, String cardName, String cardNo, Callback<ModoBaseJson> callback) {
        // Unlike the login calls, this sends neither appId nor clid; the token from an earlier
        // login identifies the user.
        Call<ModoBaseJson> call = getService().auth(mPlatform, "v1.0.2", token, cardName, cardNo);
        call.enqueue(callback);
    }

    /**
     * 微信登录
     * @param appId
     * @param gender
     * @param headUrl
     * @param nickName
     * @param openid
     * @param unionId
     * @param callback
     */
    public void wxLogin(String appId, String gender, String headUrl, String nickName, String openid, String unionId, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        // wxLogin and fbLogin take identical parameters and differ only in the endpoint path.
        Call<ModoBaseJson<ModoUserinfo>> call = getService().wxLogin(mPlatform, "v1.0.2", appId, gender, headUrl, nickName, openid, unionId, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**
     * facebook登录
     * @param appId
     * @param gender
     * @param headUrl
     * @param nickName
     * @param openid
     * @param unionId
     * @param callback
     */
    public void fbLogin(String appId, String gender, String headUrl, String nickName, String openid, String unionId, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        Call<ModoBaseJson<ModoUserinfo>> call = getService().fbLogin(mPlatform, "v1.0.2", appId, gender, headUrl, nickName, openid, unionId, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**
     * google登陆
     * @param appId
     * @param id
     * @param nickName
     * @param email
     * @param headImg
     * @param callback
     */
    public void googleLogin(String appId, String id, String nickName, String email, String headImg, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        // Arguments follow the interface's order, with appId first, and the nickname goes out
        // under "nickName", not the "nickname" used by the WeChat and Facebook logins.
        Call<ModoBaseJson<ModoUserinfo>> call = getService().googleLogin(appId, mPlatform, "v1.0.2", id, nickName, email, headImg, ModoUtil.getClid());
        call.enqueue(callback);
    }

    /**
     * 设备token上传
     * @param appId
     * @param token
     * @param clid
     * @param deviceId
     * @param deviceToken
     * @param callback
     */
    public void postDevice(String appId, String token, int clid, String deviceId, String deviceToken, Callback<ModoBaseJson> callback) {
        // Here clid comes from the caller instead of ModoUtil; addRole and deviceActive do the
        // same.
        Call<ModoBaseJson> call = getService().postDevice(appId, mPlatform, "v1.0.2", token, clid, deviceId, deviceToken);
        call.enqueue(callback);
    }

    /**
     * 游戏角色信息提交接口
     * @param appId
     * @param roleId
     * @param clid
     * @param roleTime
     * @param token
     * @param callback
     */
    public void addRole(String appId, String roleId, int clid, String roleTime, String token, Callback<ModoBaseJson> callback) {
        Call<ModoBaseJson> call = getService().addRole(appId, roleId, "v1.0.2", clid, roleTime, token, mPlatform);
        call.enqueue(callback);
    }

    /**
     * 激活
     * @param appId
     * @param clid
     * @param deviceId
     * @param callback
     */
    public void deviceActive(String appId, int clid, String deviceId, Callback<ModoBaseJson> callback) {
        Call<ModoBaseJson> call = getService().deviceActive(
                appId, mPlatform, "v1.0.2", clid, deviceId);
        call.enqueue(callback);
    }

    /**
     * 接口名：googleInit
     * 介绍：获取公钥
     * @param callback 回调函数
     */

    public void googleInit(Callback<ModoBaseJson<GoogleInitModel>> callback) {
        // The request carries no query parameters at all.
        Call<ModoBaseJson<GoogleInitModel>> model = getService().googleInit();
        model.enqueue(callback);
    }
    public void googlePay(String purchase, Callback<GooglePayModel> callback) {
        // The purchase string is sent unchanged as a JSON body. The response is parsed straight
        // into GooglePayModel, not wrapped in ModoBaseJson.
        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType, purchase);
        Call<GooglePayModel> model = getService().googlePaySuccess(body);
        model.enqueue(callback);
    }
}
