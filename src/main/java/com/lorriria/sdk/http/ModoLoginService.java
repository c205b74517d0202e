package com.lorriria.sdk.http;

import com.lorriria.sdk.bean.GoogleInitModel;
import com.lorriria.sdk.bean.GooglePayModel;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoConfigBean;
import com.lorriria.sdk.bean.ModoUserinfo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 *  接口协议
 */
public interface ModoLoginService {

    // 发送短信验证码
    @POST("/common/smscode/send")
    Call<ModoBaseJson> sendSms(@Query("platform") String platform, @Query("pkVersion") String version, @Query("phone") String phone);

    // 手机号登录
    @POST("/user/login/phone")
    Call<ModoBaseJson<ModoUserinfo>> loginByPhone(@Query("platform") String platform, @Query("pkVersion") String version, @Query("phone") String phone, @Query("code") String code, @Query("appId") String appId, @Query("state") String state, @Query("clid") int clid);

    // 账号注册
    @POST("/user/register/username")
    Call<ModoBaseJson<ModoUserinfo>> registerByAccount(@Query("platform") String platform, @Query("pkVersion") String version, @Query("username") String username, @Query("password") String password, @Query("appId") String appId, @Query("clid") int clid);

    // 账号登录
    @POST("/user/login/username")
    Call<ModoBaseJson<ModoUserinfo>> loginByAccount(@Query("platform") String platform, @Query("pkVersion") String version, @Query("username") String username, @Query("password") String password, @Query("appId") String appId, @Query("clid") int clid);

    // 设备注册
    @POST("/user/register/anonymous")
    Call<ModoBaseJson<ModoUserinfo>> anonymous(@Query("platform") String platform, @Query("pkVersion") String version, @Query("appId") String appId, @Query("clid") int clid, @Query("deviceId") String deviceId);

    // 配置表查询
    @POST("/game/config/query")
    Call<ModoConfigBean> queryConfig(@Query("platform") String platform, @Query("appId") String appId, @Query("version") String version, @Query("area") Integer area, @Query("clid") int clid);


    //实名认证
    @POST("/user/name/auth")
    Call<ModoBaseJson> auth(@Query("platform") String platform, @Query("pkVersion") String version, @Query("token") String token, @Query("cardName") String cardName, @Query("cardNo") String cardNo);

    // 微信登录
    @POST("/user/login/wechat")
    Call<ModoBaseJson<ModoUserinfo>> wxLogin(@Query("platform") String platform, @Query("pkVersion") String version, @Query("appId") String appId, @Query("gender") String gender, @Query("headUrl") String headUrl, @Query("nickname") String nickname, @Query("openid") String openid, @Query("unionId") String unionId, @Query("clid") int clid);

    // facebook登录
    @POST("/user/login/facebook")
    Call<ModoBaseJson<ModoUserinfo>> fbLogin(@Query("platform") String platform, @Query("pkVersion") String version, @Query("appId") String appId, @Query("gender") String gender, @Query("headUrl") String headUrl, @Query("nickname") String nickname, @Query("openid") String openid, @Query("unionId") String unionId, @Query("clid") int clid);

    /// google登陆
    @POST("user/login/google")
    Call<ModoBaseJson<ModoUserinfo>> googleLogin(@Query("appId") String appId, @Query("platform") String platform, @Query("pkVersion") String version, @Query("id") String id, @Query("nickName") String nickName, @Query("email") String email, @Query("headImg") String headImg, @Query("clid") int clid);

    // 设备token上传
    @POST("/device/add")
    Call<ModoBaseJson> postDevice(@Query("appId") String appId, @Query("platform") String platform, @Query("pkVersion") String version, @Query("token") String token, @Query("clid") int clid, @Query("deviceId") String deviceId, @Query("deviceToken") String deviceToken);

    // 上传角色信息接口
    @POST("/role/add")
    Call<ModoBaseJson> addRole(@Query("appId") String appId, @Query("roleId") String roleId, @Query("pkVersion") String version, @Query("clid") int clid, @Query("roleTime") String roleTime, @Query("token") String token, @Query("platform") String platform);

    // 上传促活接口
    @POST("/device/active")
    Call<ModoBaseJson> deviceActive(@Query("appId") String appId, @Query("platform") String platform, @Query("pkVersion") String version, @Query("clid") int clid, @Query("deviceId") String deviceId);

    // 获取公钥
    @POST("/game/config/rsa/obtain")
    Call<ModoBaseJson<GoogleInitModel>> googleInit();

    // 上传google订单
    @POST("/order/success/google")
    Call<GooglePayModel> googlePaySuccess(@Body RequestBody body);
}
