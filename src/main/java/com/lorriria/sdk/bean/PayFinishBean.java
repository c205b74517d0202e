package com.lorriria.sdk.bean;

/**
 * 支付页面返回的支付结果
 */
public class PayFinishBean {

    //订单状态，数据无法解析时为 "-2"
    public String orderStatus;
}
