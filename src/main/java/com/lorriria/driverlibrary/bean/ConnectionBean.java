package com.lorriria.driverlibrary.bean;

/**
 * 页面与原生之间的一条消息：event 是事件名，data 是参数或回复，err 是错误信息
 */
public class ConnectionBean<T> {
    public String event;
    public T data;
    public String err;
}
