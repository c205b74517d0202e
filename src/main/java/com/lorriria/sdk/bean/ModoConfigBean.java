/*
 * Holds the remote SDK configuration flags as strings: real-name requirement, payment,
 * customer-service entry, login type, customer-service link, user-centre entry, an anti-addiction
 * switch and a list of anti-addiction time rules. Every field has a getter, but only tips and
 * isShowUser have setters. toString prints every field.
 */
package com.lorriria.sdk.bean;

import java.util.List;

public class ModoConfigBean {

    //是否需要完成实名认证
    private String isNeedNameAuth;
    //是否允许充值
    private String isAllowPay;
    //是否显示客服入口
    private String isShowCustomer;
    //登录方式
    private String loginType;
    //客服链接
    private String customerUrl;
    //是否显示个人中心入口信息
    private String  isShowUser;
    //防沉迷开关
    private String tipsKey;
    //防沉迷时间规则数组
    private List<AntiAddictionBean> tips;

    public String getIsNeedNameAuth() {
        return isNeedNameAuth;
    }

    public String getIsAllowPay() {
        return isAllowPay;
    }

    public String getIsShowCustomer() {
        return isShowCustomer;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    /**
     * Returns tipsKey, the anti-addiction switch, under a different name. The field and the getter
     * are named differently, so search for both when changing either one.
     */
    public String getIsAntiAddiction() {
        return tipsKey;
    }

    /**
     * Returns the same list reference held in tips, not a copy, so changes made through the
     * returned list are seen by this bean too.
     */
    public List<AntiAddictionBean> getAntiList() {
        return tips;
    }

    public void setTips(List<AntiAddictionBean> tips) {
        this.tips = tips;
    }

    public String getIsShowUser() {
        return isShowUser;
    }

    public void setIsShowUser(String isShowUser) {
        this.isShowUser = isShowUser;
    }

    @Override
    public String toString() {
        return "ModoConfigBean{" +
                "isNeedNameAuth='" + isNeedNameAuth + '\'' +
                ", isAllowPay='" + isAllowPay + '\'' +
                ", isShowCustomer='" + isShowCustomer + '\'' +
                ", loginType='" + loginType + '\'' +
                ", customerUrl='" + customerUrl + '\'' +
                ", isShowUser='" + isShowUser + '\'' +
                ", tipsKey='" + tipsKey + '\'' +
                ", tips=" + tips +
                '}';
    }
}
