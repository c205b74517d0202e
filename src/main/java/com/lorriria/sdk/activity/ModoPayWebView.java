/*
 * Hosts a payment web page in a WebView and lets that page report its outcome back to the host
 * app. open() stores the PayCallback statically and passes the URL as an extra; onCreate
 * configures the WebView and onResume loads the URL. Payment-app URLs leave the WebView as
 * intents, while other links reload inside it with a Referer header. The page drives the native
 * side through the androidJs bridge: finishing, closing, or starting a Google purchase, with
 * parsed results sent to the stored callback.
 */
package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.PayFinishBean;
import com.lorriria.sdk.callback.PayCallback;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.LogUtil;
import com.lorriria.sdk.util.ToastUtil;

import java.util.HashMap;

public class ModoPayWebView extends ModoBasicActivity{

    public static final String URL="url";
    private final String TAG="ModoPayWebView.class";
    private WebView pay_wb;
    private String mUrl;
    private TextView modo_title_tv;
    private Activity activity;
    /**
     * Each call replaces the static callback, so only the latest caller is notified.
     */
    public static void open(Context context, String url, PayCallback payCallback){
        mPaycallback=payCallback;
        Intent intent = new Intent();
        intent.setClass(context, ModoPayWebView.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modo_activity_pay_web);
        init();
        activity = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume means every return to this screen, such as coming back from a
        // payment app, reloads the start URL.
        if(pay_wb!=null&&!TextUtils.isEmpty(mUrl)){
            pay_wb.loadUrl(mUrl);
        }
        if(pay_wb!=null){
            pay_wb.resumeTimers();
        }
    }

    private void init(){
        mUrl=getIntent().getStringExtra(URL);
        pay_wb = findViewById(R.id.pay_wb);
        // With an empty URL only a toast is shown; no client or bridge is set and onResume loads
        // nothing.
        if (TextUtils.isEmpty(mUrl)){
            ToastUtil.showMsg(this,"地址不能为空");
        }else {
            pay_wb.setWebViewClient(new MyWebViewClient());
            pay_wb.setWebChromeClient(new WebChromeClient());
            // Exposes the bridge to page scripts as window.androidJs; only its
            // @JavascriptInterface methods are callable.
            pay_wb.addJavascriptInterface(new AndroidJs(), "androidJs");
            WebSettings webSettings = pay_wb.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // TextSize 用于设置文字字体大小。
            webSettings.setTextZoom(100);
        }

    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WeChat-pay and alipays URLs are handed to an external app, and every other URL is
            // reloaded here with a Referer header; returning true in both cases stops the WebView
            // from loading the original request itself.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                startAlipayActivity(url);
            } else {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "https://official.sdkvendor.example");
                view.loadUrl(url, extraHeaders);
            }

            return true;
        }
    }


    /**
     * 接入支付宝时需要把支付宝的app拉起
     * @param url 支付宝的url
     */
    private void startAlipayActivity(String url) {
        // The URL is parsed as an intent: URI; adding BROWSABLE and clearing component and
        // selector means it resolves only through normal intent matching to browsable activities.
        // Parse errors or a missing target app are logged and swallowed, leaving the page as it
        // was.
        Intent intent;
        try {
            intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
            Log.d("alipay", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("alipay", "error " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModoUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Asks the page to run its pageClose function before the activity is torn down.
        pay_wb.loadUrl("javascript:pageClose()");
        super.onDestroy();
    }

    class AndroidJs{
        @JavascriptInterface
        public void payFinish(){
            finish();
        }

        @JavascriptInterface
        public void payFinish(String data){
            // Data that Gson cannot parse is reported as a bean with orderStatus "-2"; a null
            // parse result reports nothing. The screen finishes in every case.
            PayFinishBean payFinishBean;
            LogUtil.i(TAG,"pay finish:"+data);
            try {
                Gson gson=new Gson();
                payFinishBean = gson.fromJson(data, PayFinishBean.class);
                if(ModoPayWebView.mPaycallback!=null&&(payFinishBean!=null)){
                    ModoPayWebView.mPaycallback.payFinish(payFinishBean);
                }
            }catch (Exception e){
                payFinishBean=new PayFinishBean();
                payFinishBean.orderStatus="-2";
                if(ModoPayWebView.mPaycallback!=null&&(payFinishBean!=null)){
                    ModoPayWebView.mPaycallback.payFinish(payFinishBean);
                }
                LogUtil.e(TAG,"post payData fail");
            }

            finish();
        }

        @JavascriptInterface
        public void googlePay(String sku,String orderId){
            ModoUtil.googlePay(activity,sku,orderId);
        }

        @JavascriptInterface
        public void closePay(String data){
            LogUtil.e(TAG,"close pay :"+data);
            PayFinishBean payFinishBean;
            try {
                Gson gson=new Gson();
                payFinishBean = gson.fromJson(data, PayFinishBean.class);
                if(ModoPayWebView.mPaycallback!=null&&(payFinishBean!=null)){
                    ModoPayWebView.mPaycallback.payFinish(payFinishBean);
                }
            }catch (Exception e){
                payFinishBean=new PayFinishBean();
                payFinishBean.orderStatus="-2";
                if(ModoPayWebView.mPaycallback!=null&&(payFinishBean!=null)){
                    ModoPayWebView.mPaycallback.payFinish(payFinishBean);
                }
                LogUtil.e(TAG,"post payData fail");
            }

            finish();
        }

        @JavascriptInterface
        public void closePay(){
            finish();
        }

    }

    /**
     * Static so the bridge and open() share one callback across instances.
     */
    private static PayCallback mPaycallback;

}
