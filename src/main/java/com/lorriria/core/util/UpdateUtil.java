/*
 * Downloads a file into the public Downloads directory on a worker thread with the SDK's shared
 * client. On the main thread it then asks the system installer to open the file as an APK.
 * Failures in either stage are logged and shown as a toast on the main thread.
 */
package com.lorriria.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lorriria.core.http.BaseHttp;
import com.lorriria.hsjx.hsjxwebview.update.FileProvider7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载安装包到公共下载目录，下载完交给系统安装器
 */
public class UpdateUtil {
    private final String TAG = "UpdateUtil";
    private Context mContext;
    /**
     * Bound to the main looper, so install and toasts run on the UI thread whichever thread posts
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateUtil(Context context) {
        this.mContext = context;
    }

    public void downloadAPK(final String url, final String fileName) {
        // Each call starts its own thread; the blocking download stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url, fileName);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                install(file);
                            } catch (Exception e) {
                                // install runs on the main thread, outside the worker's try, so
                                // its errors need their own catch here.
                                fail("打开安装程序失败", e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail("下载失败，请检查网络", e);
                        }
                    });
                }
            }
        }).start();
    }

    private void fail(String msg, Exception e) {
        Log.e(TAG, msg, e);
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private File download(String url, String fileName) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The directory is created only when missing; if that fails, the IOException reaches the
        // toast like a network error.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录：" + dir);
        }
        // An existing file with this name is overwritten when the stream opens.
        File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        // execute blocks, which is acceptable on the worker thread; try-with-resources closes the
        // response on every path.
        try (Response response = BaseHttp.getOkHttpClient(mContext).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx reply becomes an IOException such as "404 Not Found", which is logged
                // with the toast.
                throw new IOException(response.code() + " " + response.message());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // 不留下不完整的安装包
                file.delete();
                // Rethrown after the delete so downloadAPK reports the failure instead of
                // installing.
                throw e;
            }
        }
        return file;
    }

    private void install(File file) {
        Uri uri = FileProvider7.getUriForFile(mContext, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open a content Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
