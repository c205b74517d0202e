/*
 * Generic response envelope with status, message and data; getCode exposes the status field.
 */
package com.lorriria.sdk.bean;

import java.io.Serializable;

/**
 * 平台接口返回的统一结构：status、msg、data
 */
public class ModoBaseJson<T> implements Serializable {

    //状态码，见 ResponseCode
    private Integer status;
    //提示信息
    private String msg;
    //返回数据
    private T data;

    public Integer getCode() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * status 为 ResponseCode.SUCCESS 时成功
     */
    public boolean isSuccess() {
        // A null status counts as failure, and the null check avoids unboxing a null Integer.
        return status != null && status == ResponseCode.SUCCESS.getCode();
    }
}
