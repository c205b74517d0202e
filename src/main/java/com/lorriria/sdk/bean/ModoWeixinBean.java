/*
 * Immutable holder for the WeChat profile fields gathered at authorization, filled once through
 * the constructor and read through getters.
 */
package com.lorriria.sdk.bean;

/**
 * 微信授权得到的用户资料
 */
public class ModoWeixinBean {

    private String gender;
    private String headUrl;
    private String nickname;
    private String openid;
    private String unionId;

    /**
     * Stores the arguments as given, without checks. WXOAuthUtil passes the gender, iconurl, name,
     * openid and unionid entries of the authorization data, in that order.
     */
    public ModoWeixinBean(String gender, String headUrl, String nickname, String openid, String unionId) {
        this.gender = gender;
        this.headUrl = headUrl;
        this.nickname = nickname;
        this.openid = openid;
        this.unionId = unionId;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionId() {
        return unionId;
    }
}
