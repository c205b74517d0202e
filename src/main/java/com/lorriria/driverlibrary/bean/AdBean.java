package com.lorriria.driverlibrary.bean;

/**
 * 视频广告参数。extra 原样回传给页面，页面发字符串时 toString 就是它本身
 */
public class AdBean {
    public Integer adType;
    public Object extra;
}
