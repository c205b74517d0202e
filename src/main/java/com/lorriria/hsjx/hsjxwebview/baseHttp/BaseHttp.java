/*
 * Runs asynchronous GETs on the SDK's shared OkHttpClient. OkHttp's worker-thread callbacks all
 * pass through deliver, which posts success or fail to the main thread.
 */
package com.lorriria.hsjx.hsjxwebview.baseHttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与 SDK 共用的 OkHttpClient 和简单的 GET 请求，结果回到主线程
 */
public class BaseHttp {

    public interface RequestCallback {
        void success(String msg);

        void fail(String msg);
    }

    public static OkHttpClient getOkHttpClient() {
        return com.lorriria.sdk.http.BaseHttp.getOkHttpClient();
    }

    /**
     * 异步 GET url，成功回调响应内容，失败回调 HTTP 状态或异常信息
     */
    public static void okhttpRequest(String url, final RequestCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once; onFailure and onResponse run on OkHttp's threads, not the
        // caller's.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors pass their exception message, which can be null.
                deliver(callback, false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // string reads the whole body into memory; a read error falls into the
                        // catch below.
                        deliver(callback, true, response.body().string());
                    } else {
                        // A non-2xx reply reaches fail as text such as "500 Internal Server
                        // Error".
                        deliver(callback, false, response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    deliver(callback, false, e.getMessage());
                } finally {
                    // The response is closed on every branch so its connection is released.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final RequestCallback callback, final boolean success, final String msg) {
        // Posting to the main looper lets callbacks touch views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.success(msg);
                } else {
                    callback.fail(msg);
                }
            }
        });
    }
}
