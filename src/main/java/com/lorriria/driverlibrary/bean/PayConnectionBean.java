package com.lorriria.driverlibrary.bean;

/**
 * modoPay 消息。J2N 用原始类型解析它，所以 data 直接声明为 PayBean
 */
public class PayConnectionBean<T> {
    public String event;
    public PayBean data;
    public String err;
}
