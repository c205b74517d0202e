/*
 * Single-method callback that receives the pay page result as a PayFinishBean.
 */
package com.lorriria.sdk.callback;

import com.lorriria.sdk.bean.PayFinishBean;

/**
 * 支付结果回调
 */
public interface PayCallback {

    void payFinish(PayFinishBean bean);
}
