// Replacement for the RxDownload2 library (not served by Maven Central), written for this build.
// Only the members the SDK calls: transform() downloads a url into the public Downloads folder,
// reporting progress as DownloadStatus items.
package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Each upstream item starts its own download through flatMap: one OkHttp GET, written to the
 * Downloads folder from the first byte, with a DownloadStatus after each chunk of up to 8 KB and a
 * last one whose total falls back to the bytes read. An I/O failure or disposal deletes the
 * partial file, so nothing is resumed, unlike RxDownload2, which can continue an interrupted
 * download.
 */
public class RxDownload {
    private static RxDownload sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    private RxDownload() {
    }

    /** One shared instance; the context is not needed by this replacement. */
    public static synchronized RxDownload getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RxDownload();
        }
        return sInstance;
    }

    /** For each upstream item, downloads url as saveName on the thread the item arrives on. */
    public <Upstream> ObservableTransformer<Upstream, DownloadStatus> transform(final String url, final String saveName) {
        return new ObservableTransformer<Upstream, DownloadStatus>() {
            @Override
            public ObservableSource<DownloadStatus> apply(Observable<Upstream> upstream) {
                return upstream.flatMap(new Function<Upstream, ObservableSource<DownloadStatus>>() {
                    @Override
                    public ObservableSource<DownloadStatus> apply(Upstream item) {
                        return download(url, saveName);
                    }
                });
            }
        };
    }

    private Observable<DownloadStatus> download(final String url, final String saveName) {
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir, saveName);
                Request request = new Request.Builder().url(url).build();
                try (Response response = mClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    long total = response.body().contentLength();
                    long done = 0;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (emitter.isDisposed()) {
                                out.close();
                                file.delete();
                                return;
                            }
                            out.write(buffer, 0, read);
                            done += read;
                            emitter.onNext(new DownloadStatus(done, total));
                        }
                    }
                    // the size is unknown without Content-Length; at the end it is what was read
                    emitter.onNext(new DownloadStatus(done, total > 0 ? total : done));
                    emitter.onComplete();
                } catch (IOException e) {
                    file.delete();
                    emitter.tryOnError(e);
                }
            }
        });
    }
}
