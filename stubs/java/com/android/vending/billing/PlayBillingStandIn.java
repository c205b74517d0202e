// Stand-in for Google Play billing (the store is not reachable here; see README.md).
// launchPurchaseFlow answers on the main looper through the activity's onActivityResult, as the
// platform delivers a store result: unpaid (RESULT_CANCELED, RESPONSE_CODE 1) for every purchase,
// unless a test called answerPaid(true), which makes it answer paid (RESULT_OK, RESPONSE_CODE 0,
// INAPP_PURCHASE_DATA as JSON, INAPP_DATA_SIGNATURE). The signature is the Base64 SHA-256 digest
// of the data: the stand-in holds no store key. Written from the SDK's callers.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PlayBillingStandIn {

    private static final String TAG = "PlayBilling(stand-in)";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static volatile boolean sAnswerPaid = false;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;

    public PlayBillingStandIn(Context context) {
        Log.i(TAG, "connected for " + context.getPackageName());
    }

    /**
     * Only a test's own call: true makes every later purchase answer paid, false unpaid again.
     */
    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode, String developerPayload) {
        if (mDisposed)
            throw new IllegalStateException("billing connection disposed");
        final Intent data = new Intent();
        final int resultCode;
        if (sAnswerPaid) {
            String purchase = purchaseData(activity.getPackageName(), sku, developerPayload);
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            data.putExtra(INAPP_PURCHASE_DATA, purchase);
            data.putExtra(INAPP_DATA_SIGNATURE, sign(purchase));
            resultCode = Activity.RESULT_OK;
        } else {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        Log.i(TAG, "purchase " + sku + " -> " + (sAnswerPaid ? "paid" : "unpaid"));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, requestCode, resultCode, data);
            }
        });
    }

    public void dispose() {
        mDisposed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private static String purchaseData(String packageName, String sku, String payload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", payload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String purchase) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchase.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // the store's answer reaches the activity the way the platform hands back a result
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isDestroyed()) {
            Log.e(TAG, "activity gone, answer dropped");
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
