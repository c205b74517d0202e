/*
 * Typed reply wrapper read through getters; success means a status of exactly 1, and getCode
 * exposes that same status value.
 */
package com.lorriria.hsjx.hsjxwebview.bean;

import java.io.Serializable;

public class BaseJson<T> implements Serializable {
    private Integer status;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }

    public Integer getCode() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return status.equals(1);
    }

}
