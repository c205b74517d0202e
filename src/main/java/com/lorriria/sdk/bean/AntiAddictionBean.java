package com.lorriria.sdk.bean;

/**
 * 防沉迷提示，来自配置表的 tips 数组
 */
public class AntiAddictionBean {

    //提示内容
    public String tipsDesc;
}
