/*
 * Sets up the customer-service button on an activity when the configuration allows it. If the flag
 * is off or the layout has no modo_customer_iv view, nothing changes. Each click ensures a UID is
 * stored in preferences, then opens a conversation through ModoUtil with a URL-encoded parameter.
 */
package com.lorriria.sdk.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.CommonUtils;
import com.lorriria.sdk.util.SPUtil;

import java.net.URLEncoder;

public class CustomerCommon {
    private Activity mActivity;
    public CustomerCommon(Activity activity) {
        mActivity = activity;
        if (ModoUtil.isShowCustomer()){
            ImageView customerView= activity.findViewById(R.id.modo_customer_iv);
            if (customerView!=null){
                customerView.setVisibility(View.VISIBLE);
                customerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uId=SPUtil.getInstance(mActivity).getString("UID");
                        // A UUID is generated and saved only when no UID is stored yet, so later
                        // clicks reuse the same value.
                        if (TextUtils.isEmpty(uId)){
                            uId= CommonUtils.getMyUUID();
                            SPUtil.getInstance(mActivity).putString("UID",uId);
                        }

                        String param="{\"isH5\":0}";
                        // Gson serializes the already-JSON text as a JSON string literal: the text
                        // is wrapped in quotes and its inner quotes are escaped. The result is
                        // then URL-encoded.
                        String data = URLEncoder.encode(new Gson().toJson(param));

                        ModoUtil.showConversation(mActivity,data);
                    }
                });
            }
        }
    }

}
