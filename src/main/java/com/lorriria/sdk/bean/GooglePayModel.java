/*
 * getStatus never returns null; a missing status maps to ResponseCode.ERROR's code.
 */
package com.lorriria.sdk.bean;

/**
 * 上传google订单后平台的返回
 */
public class GooglePayModel {

    //0 为平台已确认订单
    private Integer status;

    /**
     * 没有状态时按 ERROR 处理
     */
    public int getStatus() {
        return status == null ? ResponseCode.ERROR.getCode() : status;
    }
}
