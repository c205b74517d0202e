/*
 * Its four fields match runProgress's parameters in name and order.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 页面的加载进度：cur / total 和两段提示文字
 */
public class LoadingBean {
    public int total;
    public int cur;
    public String proText;
    public String tipText;
}
