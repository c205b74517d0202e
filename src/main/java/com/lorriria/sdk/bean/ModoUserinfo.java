/*
 * Carries one user's account data: nickname, username, openId, userId, phone, avatar address,
 * password, real-name status, token, login type, signature and timestamp. Only username, password,
 * loginType and userId can be set through methods; the other fields have getters only. toString
 * writes every field into the returned string, including password and token.
 */
package com.lorriria.sdk.bean;

public class ModoUserinfo {
    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 用户名
     */
    private String username;

    /**
     * 用户openId
     */
    private String openId;

    /**
     * 用户注册手机号/绑定手机号
     */
    private String phone;
    /**
     * 用户头像地址
     */
    private String headImgUrl;

    /**
     * 用户密码
     */
    private String password;

    /**
     * 用户是否已实名认证
     */
    private Integer isNameAuth;

    /**
     * 用户token
     */
    private String token;

    /**
     * 用户登陆方式
     */
    private String loginType;

    /**
     * 签名
     */
    private String signature;

    /**
     * 时间戳
     */
    private String timestamp;
    /**
     *userID
     */
    private String userId;

    public String getNickName() {
        return nickName;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the boxed Integer, which is null when no value was set. Callers that unbox it to int
     * must check for null first.
     */
    public Integer getIsNameAuth() {
        return isNameAuth;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * String fields are wrapped in single quotes, but isNameAuth is printed bare. A missing value
     * therefore shows as isNameAuth=null, while a missing string shows as token='null'.
     */
    @Override
    public String toString() {
        return "ModoUserinfo{" +
                "nickName='" + nickName + '\'' +
                ", username='" + username + '\'' +
                ", openId='" + openId + '\'' +
                ", phone='" + phone + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", password='" + password + '\'' +
                ", isNameAuth=" + isNameAuth +
                ", token='" + token + '\'' +
                ", loginType='" + loginType + '\'' +
                ", signature='" + signature + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
