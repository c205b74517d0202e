/*
 * Its nine strings have the same names and order as the parameters of GameActivity.pay, which
 * passes them on to ModoUtil.modoPay.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 页面发起支付的参数
 */
public class PayBean {
    public String cp_order_id;
    public String openid;
    public String appid;
    public String order_name;
    public String order_amount;
    public String notify_url;
    public String signature;
    public String timestamp;
    public String product_id;
}
