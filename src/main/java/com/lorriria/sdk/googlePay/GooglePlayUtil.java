/*
 * Starts Google Play in-app purchases through PlayBillingStandIn. On a paid result it hands the
 * purchase data to ModoUtil.googlePaySuccess at once, then keeps handing it over from a
 * main-thread Handler. A repeating message reports every 5 s and a one-shot message reports once
 * more after 30 s. cancleLooperSdkSign and cancleNotifyPay stop them, and destoryHelper stops both
 * and releases the billing object. The host activity must forward its onActivityResult so the
 * purchase result reaches this class.
 */
package com.lorriria.sdk.googlePay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.vending.billing.PlayBillingStandIn;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.LogUtil;

/**
 * google支付：发起购买，把支付成功的订单上报平台，直到平台确认
 */
public class GooglePlayUtil {

    private static final String TAG = "GooglePlayUtil";
    //购买请求码
    public static final int REQUEST_CODE = 10001;
    //循环上报订单
    private static final int LOOPER_SDK_SIGN = 1;
    //再次通知订单
    private static final int NOTIFY_PAY = 2;
    /**
     * Delays in milliseconds: the loop repeats every LOOPER_TIME, and the single extra report
     * fires NOTIFY_TIME after the purchase result.
     */
    private static final long LOOPER_TIME = 5000;
    private static final long NOTIFY_TIME = 30000;

    private final String mPublicKey;
    private PlayBillingStandIn mBilling;

    /**
     * Runs on the main looper, and every message carries the purchase data string in obj. A
     * LOOPER_SDK_SIGN message schedules its successor before reporting, so the chain continues
     * until its pending messages are removed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String purchaseData = (String) msg.obj;
            switch (msg.what) {
                case LOOPER_SDK_SIGN:
                    //先排好下一次，平台确认后会移除
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LOOPER_SDK_SIGN, purchaseData), LOOPER_TIME);
                    ModoUtil.googlePaySuccess(purchaseData);
                    break;
                case NOTIFY_PAY:
                    ModoUtil.googlePaySuccess(purchaseData);
                    break;
            }
            return true;
        }
    });

    /**
     * The billing object is created here on the given activity. buy builds a new one only after
     * destoryHelper has set it to null.
     */
    public GooglePlayUtil(Activity activity, String publicKey) {
        mPublicKey = publicKey;
        mBilling = new PlayBillingStandIn(activity);
    }

    /**
     * 购买
     * @param activity
     * @param sku 商品id
     * @param orderId 服务端订单号
     */
    public void buy(Activity activity, String sku, String orderId) {
        // An empty key is only logged; the purchase flow is still launched.
        if (TextUtils.isEmpty(mPublicKey)) {
            LogUtil.e(TAG, "public key is empty, call ModoUtil.googleInitData first");
        }
        // destoryHelper sets mBilling to null, so a buy after it builds a fresh billing object on
        // the activity passed in.
        if (mBilling == null) {
            mBilling = new PlayBillingStandIn(activity);
        }
        mBilling.launchPurchaseFlow(activity, sku, REQUEST_CODE, orderId);
    }

    /**
     * 购买结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any other request code belong to other flows and are ignored.
        if (requestCode != REQUEST_CODE)
            return;
        // A null intent gives responseCode -1 and null purchase data, which lands in the not-paid
        // branch.
        int responseCode = data == null ? -1 : data.getIntExtra(PlayBillingStandIn.RESPONSE_CODE, -1);
        String purchaseData = data == null ? null : data.getStringExtra(PlayBillingStandIn.INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && responseCode == PlayBillingStandIn.BILLING_RESPONSE_RESULT_OK
                && !TextUtils.isEmpty(purchaseData)) {
            LogUtil.i(TAG, "google pay success: " + purchaseData);
            // Trace for a success at t=0: a report now, loop reports at 5, 10, 15 s and onward,
            // and one extra report at 30 s from NOTIFY_PAY, until the cancel methods run.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(LOOPER_SDK_SIGN, purchaseData), LOOPER_TIME);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(NOTIFY_PAY, purchaseData), NOTIFY_TIME);
            ModoUtil.googlePaySuccess(purchaseData);
        } else {
            LogUtil.e(TAG, "google pay not paid: resultCode=" + resultCode + " responseCode=" + responseCode);
        }
    }

    /**
     * 停止循环上报
     */
    public void cancleLooperSdkSign() {
        // removeMessages by what clears every pending loop message, whichever purchase it carries,
        // so the loops of concurrent purchases stop together.
        mHandler.removeMessages(LOOPER_SDK_SIGN);
    }

    /**
     * 取消再次通知
     */
    public void cancleNotifyPay() {
        mHandler.removeMessages(NOTIFY_PAY);
    }

    /**
     * 释放支付连接
     */
    public void destoryHelper() {
        // Both kinds of pending message are cleared first, so this helper fires no further reports
        // after release.
        cancleLooperSdkSign();
        cancleNotifyPay();
        if (mBilling != null) {
            mBilling.dispose();
            mBilling = null;
        }
    }
}
