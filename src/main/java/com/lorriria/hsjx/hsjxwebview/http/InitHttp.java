/*
 * Fetches a webview configuration with two chained requests through BaseHttp. queryInitUrl first
 * requests an init address built from the client version and language. Gson parses that reply into
 * UrlBean, and a non-empty resUrl leads to init, which requests resUrl extended with the type and
 * a fixed group version. The caller's callback gets either the second response body unchanged or a
 * failure message from either step.
 */
package com.lorriria.hsjx.hsjxwebview.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.hsjx.hsjxwebview.baseHttp.BaseHttp;
import com.lorriria.hsjx.hsjxwebview.bean.UrlBean;

public class InitHttp {

    private static final String TAG = "InitHttp.class";
    public static void queryInitUrl(String gameClientVersion, final String language, final int type, final BaseHttp.RequestCallback callback) {
        final String url = "https://api.example/" + "Group/queryInitUrl/gameGroupId/10/mdcl/284/" + "version/" + gameClientVersion + "/platform/android/language/" + language;
        BaseHttp.okhttpRequest(url, new BaseHttp.RequestCallback() {
            @Override
            public void success(String msg) {
                Gson gson = new Gson();
                UrlBean urlBean = gson.fromJson(msg, UrlBean.class);
                if (null != urlBean && !TextUtils.isEmpty(urlBean.resUrl)) {
                    // Chains the second request; its success and fail results go straight to the
                    // caller's callback.
                    init(urlBean.resUrl, type, callback);
                } else {
                    LogUtil.e(TAG, "请求配置出错：" + url + ",msg:" + (urlBean == null ? null : urlBean.resUrl));
                    // A null bean or an empty resUrl ends the chain here as a failure that carries
                    // the first request's URL.
                    callback.fail("请求配置出错：" + url);
                }
            }

            @Override
            public void fail(String msg) {
                LogUtil.i(TAG, "request fail：" + msg);
                callback.fail(msg);
            }
        });
    }

    private static void init(String baseUrl, int type, BaseHttp.RequestCallback callback) {
        // For example, baseUrl "B" with type 2 gives
        // "B/type/2/groupVersion/1001001/pattern/webview".
        String src = baseUrl + "/type/" + type + "/groupVersion/" + getVersionNum() + "/pattern/webview";
        BaseHttp.okhttpRequest(src, callback);
    }

    public static String getVersionNum(){
        String vers = "1.1.1";
        String[] versions = vers.split("\\.");
        // With "1.1.1" the parts become "1", "001" and "001", giving "1001001"; the first part is
        // not padded.
        return versions[0] + getVersionCode(versions[1]) + getVersionCode(versions[2]);
    }

    /**
     * num 长度不足三位，在左侧补足0，直至长度为3
     * @param num 0-999之间的正整数字符串
     * @return 三位数字符串
     */
    private static String getVersionCode(String num){
        int len = num.length();
        // Left-pads to three digits, e.g. "7" becomes "007" and "42" becomes "042"; lengths of 0
        // or above 3 fall through unchanged.
        switch (len){
            case 1:
                num = "00" + num;
                break;
            case 2:
                num = "0" + num;
                break;
            case 3:
                break;
        }
        return num;
    }

}
