/*
 * Hosts a WebView that loads the URL passed to open() with JavaScript and DOM storage enabled.
 * Links starting with http stay inside the view and other schemes go to whatever app handles them.
 * The page can call customerJs.close() to finish the screen. File uploads start a picker whose
 * result comes back in onActivityResult, and a field holds the pending callback between those two
 * steps. When the activity is destroyed, the page's finishAndriodPage() script is called.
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
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorriria.sdk.AndroidBug5497Workaround;
import com.lorriria.sdk.R;
import com.lorriria.sdk.util.ToastUtil;

public class ModoConversationWebviewActivity extends Activity {
    /**
     * Request code for the single-Uri picker started by the openFileChooser overloads;
     * onActivityResult answers it through mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code for the picker started by onShowFileChooser; onActivityResult answers it
     * through uploadMessage with a Uri array.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public ValueCallback<Uri[]> uploadMessage;


    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, ModoConversationWebviewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    public static final String URL = "url";

    private WebView pay_wb;
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modo_activity_pay_web);
        init();
    }

    private void init() {

        mUrl = getIntent().getStringExtra(URL);
        pay_wb = findViewById(R.id.pay_wb);
        // An empty or missing URL shows a toast and ends the screen without loading anything or
        // configuring the WebView.
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showMsg(ModoConversationWebviewActivity.this, "地址不能为空");
            finish();
        } else {
            AndroidBug5497Workaround.assistActivity(this);
            pay_wb.loadUrl(mUrl);
            pay_wb.setWebViewClient(new MyWebviewClient());
            pay_wb.setWebChromeClient(new MyWebChromeClient());
            WebSettings webSettings = pay_wb.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Pins text zoom at 100 percent so pages render at their own text size.
            webSettings.setTextZoom(100);
            // Exposes AndroidJs to page script as customerJs. Only methods marked
            // @JavascriptInterface are reachable, so page code can call customerJs.close().
            pay_wb.addJavascriptInterface(new AndroidJs(), "customerJs");
        }

    }

    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Each openFileChooser overload keeps the single-Uri callback and launches an any-type
         * picker. onActivityResult must then answer mUploadMessage once the picker returns.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        //For Android 5.0+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A callback left pending from an earlier request is answered with null first, because
            // WebView expects each callback to get exactly one reply.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);

        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }

    public class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links load inside this WebView; other schemes go to the app that handles them.
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                    // no app opens this link
                }
            }
            // Returning true for every URL means WebView never navigates on its own; each link is
            // handled by one of the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resumeTimers restarts JavaScript timers for every WebView in the process, not only this
        // one.
        if (pay_wb != null) pay_wb.resumeTimers();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the page's own finishAndriodPage function, if the page defines one, as a last
        // notice before the view goes away.
        pay_wb.loadUrl("javascript:finishAndriodPage()");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            case FILECHOOSER_RESULTCODE: //file_chooser
                if (null != mUploadMessage) {
                    // Yields null when the user cancels or no data comes back, so the page still
                    // gets its single reply.
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                break;
            case REQUEST_SELECT_FILE:
                // uploadMessage is set only by onShowFileChooser, which exists from Android 5.0,
                // hence the version check around parseResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadMessage == null)
                        return;
                    // parseResult turns the result code and the returned Intent into a Uri array,
                    // or null when the user cancelled.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bridge object reachable from page script. Its close() runs on WebView's JavaScript thread
     * and finishes this activity.
     */
    class AndroidJs {
        @JavascriptInterface
        public void close() {
            finish();
        }
    }
}
