/*
 * Runs a 60-second resend countdown on an SMS button while requesting a verification code for a
 * phone number. The constructor starts the Handler tick loop and the request together. Each tick
 * lowers mSec, disables the button and posts the next tick one second later. When the count
 * reaches zero, the button is re-enabled with retry text. The server's message, or the HTTP or
 * failure message, is passed to the SmsCallback.
 */
package com.lorriria.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsCommon  {

    private Context mContext;
    private Button mSmsBtn;
    private final int COUNT_TIME = 1;
    private final int TIME_SPACE = 1000;
    private int mSec;
    private final int MAX_SEC = 60;
    private SmsCallback mSmsCallback;
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_TIME:
                    // Trace from MAX_SEC = 60: the ticks display 59 down to 0, one second apart.
                    // The next tick sees 0, re-enables the button and stops rescheduling.
                    if (mSec <= 0) {
                        mSmsBtn.setEnabled(true);
                        mSmsBtn.setText(mContext.getResources().getString(R.string.modo_sms_retry));
                    } else {
                        mSec--;
                        mSmsBtn.setEnabled(false);
                        mSmsBtn.setText(String.format(mContext.getResources().getString(R.string.modo_sms_keep_time), mSec));
                        mHandler.sendEmptyMessageDelayed(COUNT_TIME, TIME_SPACE);
                    }
                    break;
            }
            return false;
        }
    });
    public SmsCommon(Context context, Button sms_btn, String phone, SmsCallback smsCallback) {
        mContext = context;
        mSmsBtn = sms_btn;
        // The message is queued, not handled at once. When the object is built on the Handler's
        // looper thread, mSec is already MAX_SEC by the time the first tick runs.
        mHandler.sendEmptyMessage(COUNT_TIME);
        mSec = MAX_SEC;
        getSms(phone);
        mSmsCallback = smsCallback;
    }

    public void getSms(String phone) {
        ModoLoginHttp.getInstance().sendSms(phone, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                // Compares the HTTP status code, not a field of the body; on a match, the server's
                // msg is shown.
                if (ModoContents.NET_SUCCESS_CODE == response.code()) {
                    ModoBaseJson<ModoUserinfo> baseJson = response.body();
                    showTips(baseJson.getMsg());
                } else {
                    showTips(response.message());
                }
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (t != null) {
                    showTips(t.getMessage());
                }
            }
        });
    }

    /**
     * Messages are dropped while no callback is set.
     */
    private void showTips(String message) {
        if (mSmsCallback != null) {
            mSmsCallback.show(message);
        }
    }

    public interface SmsCallback {
        void show(String message);
    }
}
