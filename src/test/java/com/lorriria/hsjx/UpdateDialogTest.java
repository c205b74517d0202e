/*
 * Robolectric tests for the hsjx init and update flow. They query the init URL and update info
 * over HTTP, then drive the update dialog by clicking its views: its permission check, its
 * progress bar and notification, and the installer intent it starts. Each test first runs
 * Host.setUp and points both external storage directories at ROOT. Host.await waits for results
 * that arrive on other threads.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.Host;
import com.lorriria.example.GameActivity;
import com.lorriria.hsjx.hsjxwebview.R;
import com.lorriria.hsjx.hsjxwebview.baseHttp.BaseHttp;
import com.lorriria.hsjx.hsjxwebview.http.InitHttp;
import com.lorriria.hsjx.hsjxwebview.http.UpdateHttp;
import com.lorriria.hsjx.hsjxwebview.update.AppUpdateBean;
import com.lorriria.hsjx.hsjxwebview.update.AppUpdateDialog;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.LockSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    /** AppUpdateDialog's Downloads path and FileProvider's root are kept from their first use: one storage folder for all tests. */
    public static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "update-dialog-test");
    /**
     * Where a finished download lands under ROOT; the installer's content URI ends with the same
     * Download/hsjx.apk path.
     */
    private static final File APK = new File(ROOT, "Download/hsjx.apk");
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Both the public and the plain external storage directories point at ROOT, giving every
        // test the single folder that the ROOT note requires.
        ShadowEnvironment.setExternalStoragePublicDirectory(ROOT.toPath());
        ShadowEnvironment.setExternalStorageDirectory(ROOT.toPath());
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void initUrlThenInitJsonAndAFailedInitUrlReachesTheGame() {
        // A one-element array lets the anonymous callbacks hand back a result; failures get a
        // "fail " prefix, so the one slot serves both outcomes.
        String[] json = new String[1];
        InitHttp.queryInitUrl("1.0.0", "zh", 1, new BaseHttp.RequestCallback() {
            public void success(String msg) { json[0] = msg; }
            public void fail(String msg) { json[0] = "fail " + msg; }
        });
        Host.await(() -> json[0] != null);
        // After a successful query, InitHttp reports 1001001 for version 1.0.0, the same value
        // sent as groupVersion.
        assertEquals("1001001", InitHttp.getVersionNum());
        assertTrue(json[0], json[0].contains("version=1.0.0&language=zh&type=1&groupVersion=1001001"));

        json[0] = null;
        // With the language zh/none the request fails, and the failure message starts with the
        // status 404.
        InitHttp.queryInitUrl("1.0.0", "zh/none", 1, new BaseHttp.RequestCallback() {
            public void success(String msg) { json[0] = msg; }
            public void fail(String msg) { json[0] = "fail " + msg; }
        });
        Host.await(() -> json[0] != null);
        assertTrue(json[0], json[0].startsWith("fail 404"));
    }

    @Test
    public void forcedUpdateDownloadsAndStartsInstaller() {
        GameActivity game = game(STORAGE, READ);
        // Update info for app id 1 gives a dialog without a cancel icon, and showing it posts a
        // notification titled 开始下载 before any download starts.
        AppUpdateBean bean = apkInfo("1");
        AppUpdateDialog dialog = new AppUpdateDialog(game, bean, null);
        dialog.show();
        assertEquals(bean.versionInfo, text(dialog, R.id.tv_update_content));
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_cancel).getVisibility());
        assertEquals("开始下载", notification().extras.getString(Notification.EXTRA_TITLE));

        dialog.findViewById(R.id.sbtn_update).performClick();
        Intent[] install = new Intent[1];
        // Polls the started intents until an ACTION_VIEW one appears; the assignment inside the
        // lambda keeps it for the checks below.
        Host.await(() -> (install[0] = installer()) != null);
        assertEquals("content://com.lorriria.sdk.fileprovider/external/Download/hsjx.apk", install[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("100%", text(dialog, R.id.tv_update_progress));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        // Once the installer starts, the dialog reads 100% and no notification is left.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelPermissionProgressAndMd5() throws Exception {
        // Only READ is granted, so the first update click asks for WRITE_EXTERNAL_STORAGE instead
        // of downloading.
        GameActivity game = game(READ);
        AppUpdateBean bean = apkInfo("0");
        boolean[] dismissed = new boolean[1];
        AppUpdateDialog dialog = new AppUpdateDialog(game, bean, () -> dismissed[0] = true);
        dialog.show();
        // The cancel icon dismisses the dialog and runs the listener, without posting a
        // notification.
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertTrue(dismissed[0] && !dialog.isShowing());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        dialog = new AppUpdateDialog(game, bean, null);
        dialog.show();
        dialog.findViewById(R.id.sbtn_update).performClick();
        assertEquals(STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_download_pro).getVisibility());

        // half the file, a pause the dialog's 500 ms sampling sees, then the rest
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 2000);
            OutputStream out = x.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            LockSupport.parkNanos(1_500_000_000L);
            out.write(new byte[1000]);
            out.close();
        });
        server.start();
        bean.apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        // Granting the permission now lets the second click start the download from the local
        // server.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        TextView percent = dialog.findViewById(R.id.tv_update_progress);
        ProgressBar bar = dialog.findViewById(R.id.pb_download);
        try {
            dialog.findViewById(R.id.sbtn_update).performClick();
            // With 1000 of 2000 bytes read, the dialog shows 50.00%, the bar stands at 1000 of
            // 2000, and the notification text shows the same percentage.
            Host.await(() -> percent.getText().toString().equals("50.00%"));
            assertEquals(1000, bar.getProgress());
            assertEquals(2000, bar.getMax());
            assertEquals("50.00%", notification().extras.getString(Notification.EXTRA_TEXT));
            // The server sends only zero bytes; the test expects the download to end with the
            // failure toast, with no file at APK and no installer started.
            Host.await(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally, so a failed await does not leave the server bound to its port.
            server.stop(0);
        }
        assertFalse(APK.exists());
        assertNull(installer());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Grants the permissions before building the activity, so they are in place from its first
     * lifecycle call.
     */
    private GameActivity game(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Fetches update info for an app id; Host.await polls until the response callback has stored
     * the body's data.
     */
    private static AppUpdateBean apkInfo(String appId) {
        AppUpdateBean[] bean = new AppUpdateBean[1];
        UpdateHttp.getUpdate(appId, 1, new Callback<ModoBaseJson<AppUpdateBean>>() {
            public void onResponse(Call<ModoBaseJson<AppUpdateBean>> c, Response<ModoBaseJson<AppUpdateBean>> r) {
                bean[0] = r.body().getData();
            }

            public void onFailure(Call<ModoBaseJson<AppUpdateBean>> c, Throwable t) {
                throw new AssertionError(t);
            }
        });
        Host.await(() -> bean[0] != null);
        return bean[0];
    }

    /**
     * Takes started intents in order until one has ACTION_VIEW and discards the others; returns
     * null when none is left.
     */
    private static Intent installer() {
        for (Intent i; (i = Host.started()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    private Notification notification() {
        // The notification with id 0; the test fails if none is posted.
        Notification n = shadowOf(notifications).getNotification(0);
        assertNotNull(n);
        return n;
    }

    private static String text(AppUpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
