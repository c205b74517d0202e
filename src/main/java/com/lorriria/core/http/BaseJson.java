/*
 * Holds a response envelope with payload, status and message; success means the status is exactly
 * 1.
 */
package com.lorriria.core.http;

import java.io.Serializable;

public class BaseJson<T> implements Serializable {
    private T data;
    private Integer status;
    private String msg;


    public T getData() {
        return data;
    }

    public Integer getCode() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess(){
        // A null status throws NullPointerException here, because equals is called on the field.
        return status.equals(1);
    }
}
