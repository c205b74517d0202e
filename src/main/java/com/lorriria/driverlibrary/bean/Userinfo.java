/*
 * A plain holder of four strings with getters and setters. GameActivity sets appId to its APP_ID
 * and copies the other three from the login result before passing the object to
 * JConnectN.loginSuccess.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 登录成功后回给页面的用户信息，由游戏填写
 */
public class Userinfo {
    private String appId;
    private String openId;
    private String signature;
    private String timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
