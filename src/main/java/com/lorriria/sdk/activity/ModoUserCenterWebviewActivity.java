/*
 * Full-screen WebView for a URL passed in the Intent extra URL: an empty value shows a toast and
 * closes the screen; otherwise the page loads with JavaScript and DOM storage on and a
 * UserCenterJs object exposed to it under the name UserCenterJs. MyWebviewClient keeps pages under
 * ModoUtil.getBaseUrl() inside the view and hands other links to the system, while
 * MyWebChromeClient opens file pickers. A picker stores its WebView callback in mUploadMessage or
 * uploadMessage, and onActivityResult answers that callback by request code and clears it.
 */
package com.lorriria.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.javascript.UserCenterJs;
import com.lorriria.sdk.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ModoUserCenterWebviewActivity extends Activity {
    public static final String URL = "url";
    /**
     * Request code for the onShowFileChooser path, answered with a Uri array;
     * FILECHOOSER_RESULTCODE below serves the single-Uri openFileChooser path.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending single-Uri callback from openFileChooser; null when no picker from that path is
     * open.
     */
    private ValueCallback<Uri> mUploadMessage;
    private String mUrl;
    private WebView pay_wb;
    private UserCenterJs mUserCenterJs;

    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, ModoUserCenterWebviewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    /**
     * Finishes whatever Activity is passed in, not necessarily this one.
     */
    public static void close(Activity activity) {
        activity.finish();
    }


    /**
     * Pending callback from onShowFileChooser; set there and cleared once onActivityResult or a
     * newer request answers it.
     */
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modo_activity_pay_web);
        init();

    }


    private void init() {
        mUrl = getIntent().getStringExtra(URL);
        pay_wb = findViewById(R.id.pay_wb);
        // With no URL the screen closes at once and mUserCenterJs stays null, which is why
        // onDestroy checks it before unregistering.
        if(TextUtils.isEmpty(mUrl)){
            ToastUtil.showMsg(this,"地址不能为空");
            finish();
        }else {
            pay_wb.loadUrl(mUrl);
            pay_wb.setWebViewClient(new MyWebviewClient());

            pay_wb.setWebChromeClient(new MyWebChromeClient());

            WebSettings settings = pay_wb.getSettings();
            //自适应屏幕
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            //设置字体大小，100为正常
            settings.setTextZoom(100);
            mUserCenterJs = new UserCenterJs(this, this, pay_wb);
            pay_wb.addJavascriptInterface(mUserCenterJs, "UserCenterJs");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != pay_wb) {
            // resumeTimers acts on the JavaScript timers of every WebView in the process, not just
            // this one.
            pay_wb.resumeTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUserCenterJs != null) EventBus.getDefault().unregister(mUserCenterJs);
        pay_wb.destroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_FILE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadMessage == null)
                        return;
                    // parseResult turns the picker's result code and Intent into the Uri array the
                    // page is waiting for; clearing the field afterwards means the callback is
                    // answered only once.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    uploadMessage = null;
                }
                break;
            case FILECHOOSER_RESULTCODE:
                if (null == this.mUploadMessage) {
                    return;
                }
                // The callback is answered even on cancel: result stays null unless the picker
                // returned RESULT_OK with data, so a cancelled pick delivers null and the page's
                // file input completes empty.
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            default:
                break;
        }
    }


    public class MyWebviewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the platform's own pages load here, where they reach UserCenterJs; other links
            // open outside the app.
            if (url.startsWith(ModoUtil.getBaseUrl())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                    // no app opens this link
                }
            }
            // Both branches return true, so the WebView never navigates by itself; base-URL pages
            // load through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    }

    public class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        //For Android 5.0+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null first, so that request
            // finishes before the new one replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the picker Intent, the callback is dropped and false is
                // returned, telling the WebView no result will come.
                uploadMessage = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }
}
