package com.lorriria.driverlibrary.bean;

/**
 * SDK 初始化数据，url 是游戏页面的地址
 */
public class InitBean {
    public String url;
}
