/*
 * Forwards app events to the EventUtils and AppLogNewUtils analytics library. Register, login,
 * level and purchase calls pass their arguments straight through. accountCreate and event send a
 * custom event whose parameters form a one-entry JSON object. Instances hold no state beyond the
 * log tag.
 */
package com.lorriria.hsjx.hsjxwebview.toutiao;

import com.lorriria.driverlibrary.util.LogUtil;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoUtil {
    private final String TAG = "ToutiaoUtil.class";
    // 上报注册事件

    /**
     * @param method 注册方式
     * @param is_success 注册结果
     */
    public void setRegister(String method ,boolean is_success) {
        EventUtils.setRegister(method, is_success);
    }

    public void setPurchase(String content_type, String content_name, String content_id, int content_num,
                            String payment_channel, String currency, boolean is_success, int currency_amount) {
        EventUtils.setPurchase(content_type, content_name, content_id, content_num,
                payment_channel, currency, is_success, currency_amount);
        // The log line is written only after setPurchase returns.
        LogUtil.i(TAG ,"巨量引擎上报充值完成");
    }

    public void setUpdateLevel(int level) {
        EventUtils.setUpdateLevel(level);
    }

    public void login(String method ,boolean is_success) {
        EventUtils.setLogin(method, is_success);
    }

    public void accountCreate(String account){
        try {
            // Sends the event "account_create" with {"account": account}; a JSONException is
            // logged here, not rethrown.
            event("account_create" , "account" , account);
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e(TAG , "post accountCreate failed" + e.getMessage());
        }
    }

    public void event(String eventName, String paramValue, String value)throws JSONException{
        JSONObject uploadParam=new JSONObject();
        // paramValue becomes the JSON key and value becomes its value; callers of event must
        // handle JSONException.
        uploadParam.put(paramValue,value);
        AppLogNewUtils.onEventV3(eventName,uploadParam);
    }


}
