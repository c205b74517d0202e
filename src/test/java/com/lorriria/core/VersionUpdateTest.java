/*
 * Robolectric tests for the version update flow, the pinned TLS trust manager with its request log
 * tag, and the analytics helpers. The update tests point external storage at
 * UpdateDialogTest.ROOT, run VersionUpdate against a channel name, and wait through Host for a
 * dialog or an installer screen. The trust test checks which certificate the manager accepts. The
 * tracking test compares the log lines written under fixed tags, in call order.
 */
package com.lorriria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorriria.Host;
import com.lorriria.core.http.BaseHttp;
import com.lorriria.core.http.TokenUtil;
import com.lorriria.core.javascript.reyun.ReyunNewUtil;
import com.lorriria.core.update.VersionUpdate;
import com.lorriria.hsjx.UpdateDialogTest;
import com.lorriria.hsjx.hsjxwebview.toutiao.ToutiaoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private Activity activity;
    private File downloads;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the event bus and account history left by earlier tests are cleared
        // before the activity is built.
        Host.setUp();
        // Both storage roots point at the same folder, so the Download directory read below is
        // where VersionUpdate saves its file.
        ShadowEnvironment.setExternalStoragePublicDirectory(UpdateDialogTest.ROOT.toPath());
        ShadowEnvironment.setExternalStorageDirectory(UpdateDialogTest.ROOT.toPath());
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void forcedChannelDownloadsAndStartsInstaller() {
        // Version 100 on the forced channel gets no dialog, so the test goes straight to waiting
        // for the installer.
        new VersionUpdate(activity, 100).getVersion(activity, "forced", "key");
        Intent install = awaitInstaller();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer receives a FileProvider content URI under the Download folder, not a file
        // path.
        assertEquals("content://com.lorriria.sdk.fileprovider/external/Download/temp_300.apk", install.getData().toString());
        // The same file must exist on disk in the redirected Download folder and hold more than
        // 100000 bytes.
        assertTrue(new File(downloads, "temp_300.apk").length() > 100000);
    }

    @Test
    public void optionalChannelAsksOlderAndEqualDoNothing() {
        // At version 200, neither the older channel nor the optional channel may show a dialog or
        // start a screen.
        new VersionUpdate(activity, 200).getVersion(activity, "older", "key");
        new VersionUpdate(activity, 200).getVersion(activity, "optional", "key");
        // Waiting for zero running calls and then idling the looper lets any answer reach the main
        // thread before the test asserts that nothing happened.
        Host.await(() -> BaseHttp.getOkHttpClient(activity).dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Host.started());

        // One version lower, 199 makes the optional channel ask first. A dialog appears, and no
        // screen starts until its positive button is clicked.
        new VersionUpdate(activity, 199).getVersion(activity, "optional", "key");
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否要更新?", shadowOf(dialog).getMessage().toString());
        assertNull(Host.started());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking the positive button leads to the installer for temp_200.apk.
        assertEquals("content://com.lorriria.sdk.fileprovider/external/Download/temp_200.apk", awaitInstaller().getData().toString());
    }

    @Test
    public void trustOnlyTheDebugCertificate() throws Exception {
        // The manager accepts the debug certificate and throws CertificateException for the beta
        // one.
        X509TrustManager trust = TokenUtil.getTrustManager();
        trust.checkServerTrusted(new X509Certificate[]{certificate(TokenUtil.CERTIFICATE_DEBUG)}, "RSA");
        try {
            trust.checkServerTrusted(new X509Certificate[]{certificate(TokenUtil.CERTIFICATE_BETA)}, "RSA");
            fail("another certificate accepted");
        } catch (CertificateException expected) {
        }
        // A client using this socket factory and manager must fail the TLS handshake with the
        // server it reaches, because that server does not present the debug certificate.
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(TokenUtil.getSSLSocketFactory(), trust).build();
        try {
            client.newCall(new Request.Builder().url("https://api.example/").build()).execute();
            fail("the platform replacement's certificate accepted");
        } catch (SSLHandshakeException expected) {
        }
        Request post = new Request.Builder().url("https://api.example/a?b=1").post(RequestBody.create(null, "")).build();
        // Tag layout as traced: a space, the method in brackets, the URL between 「 and 」, then >>>
        // and the given code.
        assertEquals(" [POST] 「 https://api.example/a?b=1 」>>> 200", TokenUtil.getTag(post, "200"));
    }

    @Test
    public void trackingReachesTheAnalytics() {
        // Debug mode is switched on first and must show in the tracking library's DebugMode flag.
        ReyunNewUtil.setDebug(true);
        assertTrue(com.reyun.tracking.common.ReYunConst.DebugMode);
        ReyunNewUtil reyun = new ReyunNewUtil();
        reyun.init("key1", activity.getApplicationContext(), "ch1");
        reyun.register("u1");
        reyun.login("u1");
        reyun.setEvent("u1", "pay");
        // Each call leaves one line under the Tracking tag, in call order. The event line carries
        // the account id as a map.
        assertEquals(List.of("initWithKeyAndChannelId appKey=key1 channelId=ch1", "setRegisterWithAccountID u1",
                "setLoginSuccessBusiness u1", "setEvent pay {accountId=u1}"), logs("Tracking"));

        ToutiaoUtil toutiao = new ToutiaoUtil();
        toutiao.setRegister("phone", true);
        toutiao.login("guest", false);
        toutiao.setUpdateLevel(7);
        toutiao.setPurchase("gem", "gem60", "g60", 1, "alipay", "CNY", true, 6);
        toutiao.accountCreate("u1");
        // accountCreate writes only under AppLogNewUtils, so the EventUtils list ends at
        // setPurchase, with the last argument shown as amount=6.
        assertEquals(List.of("setRegister method=phone success=true", "setLogin method=guest success=false",
                "setUpdateLevel 7", "setPurchase type=gem name=gem60 id=g60 num=1 channel=alipay currency=CNY success=true amount=6"),
                logs("EventUtils"));
        assertEquals(List.of("onEventV3 account_create {\"account\":\"u1\"}"), logs("AppLogNewUtils"));
    }

    /**
     * The messages ShadowLog holds for one tag, in logging order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Parses PEM text, which is plain ASCII, into an X.509 certificate.
     */
    private static X509Certificate certificate(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Waits for the next started screen through Host.await, which fails the test after 10 s.
     */
    private static Intent awaitInstaller() {
        Intent[] install = new Intent[1];
        Host.await(() -> (install[0] = Host.started()) != null);
        assertNotNull(install[0]);
        return install[0];
    }
}
