/*
 * Robolectric tests that drive the JConnectN bridge the way a web page would. Each test sends JSON
 * events on the "J2N" channel of callEvent and then checks what the bridge did: the reply it loads
 * into the WebView as a window.JConnectN.listenEvent javascript: URL, the activity it starts, the
 * text the example game shows, the loading progress it reports, or the calls it makes on a
 * recording proxy. The first test runs inside the real example game through the Game subclass. The
 * other tests use bridge(), which stores the activity, WebView and recorded calls and progress in
 * fields for the assertions to read.
 */
package com.lorriria.driverlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lorriria.Host;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.example.GameActivity;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoConversationWebviewActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoPayWebView;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.pelvevik.pyy.mododriverlibrary.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class JConnectNTest {
    /** The example's game screen, keeping what it shows. */
    public static class Game extends GameActivity {
        /**
         * Every text the game passes to show, in call order; tests only check that an expected
         * text is somewhere in it, so extra or repeated texts do not matter.
         */
        final List<String> shown = new ArrayList<>();

        @Override
        public void show(String text) {
            shown.add(text);
        }

        /**
         * Sends the role fields through show in a fixed order, so the event with roleId 7, name r,
         * server s1 and level 1 is expected as "role created 7 r s1 1".
         */
        @Override
        public void roleCreate(Long roleId, String roleName, String roleServer, Long roleLevel) {
            show("role created " + roleId + " " + roleName + " " + roleServer + " " + roleLevel);
        }

        /**
         * Keeps only roleId and createTime, so the modoRoleLogin row expects "role login 7 100"
         * even though the page also sends roleLevel 2.
         */
        @Override
        public void roleLogin(Long roleId, String roleName, String roleServer, Long roleLevel, String createTime) {
            show("role login " + roleId + " " + createTime);
        }
    }

    private Activity activity;
    private WebView web;
    /**
     * Each proxy call other than setLoadingProgress, written as the method name plus
     * Arrays.toString of its arguments, for example "onJSError[x is undefined]"; a call without
     * arguments is recorded as the bare name.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Each setLoadingProgress call, written as the percent, a space and the entry name of the
     * string resource passed with it, for example "2 loaidng_connect_network".
     */
    private final List<String> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void pageEventsReachTheExampleGameAndRepliesReachThePage() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // Waits for both the SDK init message and a game page text, so the WebView has loaded the
        // game URL read below.
        Host.await(() -> game.shown.contains("modo SDK init success") && game.shown.stream().anyMatch(s -> s.startsWith("game page ")));
        while (Host.started() != null) ;
        // Read before any event is sent, because each reply replaces the WebView's last loaded
        // URL; the init reply must echo this address.
        String gameUrl = url(game.webView);
        // The bridge object the game registered on the inner platform WebView under the name
        // JConnectN, which the page's script would call.
        JConnectN page = (JConnectN) shadowOf(inner(game.webView)).getJavascriptInterface("JConnectN");

        send(page, "{'event':'init'}");
        assertReply(game.webView, "{'event':'init','data':{'url':'" + gameUrl + "','status':'success'}}");
        send(page, "{'event':'doJsReady'}");
        assertReply(game.webView, "{'event':'doJsReady','data':{'appVersion':'1.0.0','appVersionCode':1,'appVersionNum':1001001,'sysLang':'zh','userLang':'zh','egretNTVersion':''}}");
        // The value 50% must reach the page escaped: the reply URL may hold no raw percent sign,
        // only its JSON unicode escape, and assertReply decodes that back to 50% when it compares.
        send(page, "{'event':'modoPlayVideo','data':{'adType':1,'extra':'50%'}}");
        assertFalse(url(game.webView).contains("%"));
        assertTrue(url(game.webView).contains("50\\u0025"));
        assertReply(game.webView, "{'event':'modoPlayVideo','data':{'status':'0','extra':'50%'}}");
        send(page, "{'event':'modoShare','data':{'id':1,'name':'wx'}}");
        assertReply(game.webView, "{'event':'modoShare','data':{'status':'1'}}");

        // Page events paired with the text the example game must show for each; they are sent in
        // row order, and each text must appear in game.shown.
        String[][] shown = {
                {"{'event':'runProgress','data':{'total':10,'cur':3,'proText':'p','tipText':'t'}}", "resources 3/10"},
                {"{'event':'closeLoading'}", "loading closed"},
                {"{'event':'loginSuccess'}", "page logged in"},
                {"{'event':'loginFail','data':'denied'}", "page login failed denied"},
                {"{'event':'modoAccountCreate','data':{'accountId':'a7'}}", "account created a7"},
                {"{'event':'modoAccountLogin'}", "account login"},
                {"{'event':'modoRoleCreate','data':{'roleId':7,'roleName':'r','roleServer':'s1','roleLevel':1}}", "role created 7 r s1 1"},
                {"{'event':'modoRoleLogin','data':{'roleId':7,'roleLevel':2,'createTime':'100'}}", "role login 7 100"},
                {"{'event':'modoSetRoleLevel','data':{'roleName':'r','roleServer':'s1','roleLevel':5}}", "role level 5"},
                {"{'event':'sdk2Adjust','data':'purchase'}", "adjust purchase"},
                {"{'event':'openDebug','data':{'enabled':true}}", "debug console true"},
        };
        for (String[] e : shown) {
            send(page, e[0]);
            assertTrue(e[0] + " " + game.shown, game.shown.contains(e[1]));
        }

        // Gives the game a user whose isNameAuth is 0 before the events below, each of which must
        // start the activity listed beside it.
        game.user = new Gson().fromJson("{\"isNameAuth\":0}", ModoUserinfo.class);
        Object[][] screens = {
                {"{'event':'modoLogin'}", ModoMainActivity.class},
                {"{'event':'modoPay','data':{'cp_order_id':'c1','product_id':'gem60'}}", ModoPayWebView.class},
                {"{'event':'showConversation','data':{'role':'r'}}", ModoConversationWebviewActivity.class},
                {"{'event':'modoCertification'}", ModoAuthActivity.class},
        };
        for (Object[] e : screens) {
            send(page, (String) e[0]);
            // The next started intent must name exactly the listed activity class.
            assertEquals(e[0].toString(), ((Class<?>) e[1]).getName(), Host.started().getComponent().getClassName());
        }
        // openUrl starts ModoGameWebviewActivity, and its WebView must load the given address
        // unchanged, query string included.
        send(page, "{'event':'openUrl','data':{'url':'https://official.example/news?id=7'}}");
        ModoGameWebviewActivity news = Host.open(ModoGameWebviewActivity.class);
        assertEquals("https://official.example/news?id=7", shadowOf((android.webkit.WebView) news.findViewById(R.id.my_webview)).getLastLoadedUrl());

        send(page, "{'event':'reloadGame'}");
        // reloadGame reloads the inner WebView exactly once rather than loading a URL; exitGame
        // finishes the game activity.
        assertEquals(1, shadowOf(inner(game.webView)).getReloadInvocations());
        send(page, "{'event':'exitGame'}");
        assertTrue(game.isFinishing());
    }

    /**
     * Covers page events that the bridge handles without touching MainView or the callback: by the
     * end, calls holds only the onJSError call.
     */
    @Test
    public void pageRequestsForLanguageClipboardUnknownLogAndJsError() {
        JConnectN j = bridge();
        SharedPreferences cache = activity.getSharedPreferences("modo_driver", 0);
        // Seeds zh so the next step shows that an empty language overwrites the cached value
        // rather than leaving it.
        cache.edit().putString("LANGUAGE_CACHE", "zh").commit();
        send(j, "{'event':'modoSetLang','data':''}");
        assertEquals("", cache.getString("LANGUAGE_CACHE", null));
        // The empty language is stored, but the page gets no reply: nothing has been loaded into
        // the WebView yet.
        assertNull(url(web));
        send(j, "{'event':'modoSetLang','data':'en'}");
        assertEquals("en", cache.getString("LANGUAGE_CACHE", null));
        assertReply(web, "{'event':'modoSetLang','data':{'status':'1'}}");

        send(j, "{'event':'setClipboardData','data':{'content':'ABC-123'}}");
        assertEquals("ABC-123", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertReply(web, "{'event':'setClipboardData','data':{'status':1}}");
        send(j, "{'event':'shake'}");
        // An unknown event name gets a reply with an err text naming the missing method, instead
        // of data.
        assertReply(web, "{'event':'shake','err':'调用方法不存在，方法名：shake'}");

        // The LOG channel takes raw JSON with logLvl and text and writes it under the ConsoleLog
        // tag, checked at the end.
        j.callEvent("LOG", "{\"logLvl\":\"warn\",\"text\":\"boot\"}");
        send(j, "{'event':'tagModule','data':{'module':'main shop'}}");
        send(j, "{'event':'tagLayerList','data':{'layer':'bag, top'}}");
        j.callEvent("onJSError", "x is undefined");
        assertReply(web, "{'event':'onJSError','data':{'msg':'x is undefined'}}");
        assertEquals(List.of("onJSError[x is undefined]"), calls);
        String log = ShadowLog.getLogsForTag("ConsoleLog").toString();
        assertTrue(log, log.contains("H5日志输出：warn:boot"));
        // The tag and JS error messages are expected joined with no separator, in the order they
        // were sent.
        assertTrue(log, log.contains("tagModule:{\"module\":\"main shop\"}tagLayerList:{\"layer\":\"bag, top\"}onJsError:x is undefined"));
    }

    /**
     * Progress rises by one percent per setLoadingProgress call. After 30 seconds of idling the
     * first phase has reached only 25, and each later event starts a range above the previous one.
     */
    @Test
    public void loadingProgressesThroughItsPhases() {
        JConnectN j = bridge();
        View loading = new View(activity);
        j.setLoadingView(loading);
        // idle(30) runs 30 seconds of main-looper tasks; in that time progress goes from 2 to 25,
        // which is 24 calls, and the bridge asks for SDK data once.
        idle(30);
        assertEquals(ticks(2, 25, "loaidng_connect_network"), progress);
        assertEquals(List.of("requestSdk"), calls);

        InitBean init = new InitBean();
        init.url = "https://api.example/game/page";
        // SDK data with a page URL makes the bridge load that URL and starts the 26 to 50 range.
        j.getSdkDataSuc(init);
        idle(30);
        assertEquals(ticks(26, 50, "loaidng_js_finish"), progress.subList(24, progress.size()));

        send(j, "{'event':'doJsReady'}");
        // The later phases idle for only 10 and 5 seconds, so these lists fix how far progress
        // climbs in that time: 51 to 61, then 62 to 67.
        idle(10);
        assertEquals(ticks(51, 61, "loaidng_downloading_resource"), progress.subList(50, progress.size()));
        send(j, "{'event':'modoLogin'}");
        idle(5);
        assertEquals(ticks(62, 67, "loaidng_login"), progress.subList(61, progress.size()));

        send(j, "{'event':'closeLoading'}");
        // closeLoading jumps straight to 99, but the loading view is hidden only when the looper
        // next runs; that is why it is still VISIBLE until idle(0).
        assertEquals("99 loaidng_finish", progress.get(progress.size() - 1));
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(0);
        assertEquals(View.GONE, loading.getVisibility());
        idle(5);
        // More idling after closing leaves 99 as the last progress entry.
        assertEquals("99 loaidng_finish", progress.get(progress.size() - 1));
        // Cuts each entry at the first "[com", which drops argument text that starts with com,
        // while the loadUrl entry keeps its https argument.
        assertEquals(List.of("requestSdk", "loadUrl[https://api.example/game/page]", "doJsReady", "login", "closeLoading"),
                calls.stream().map(c -> c.split("\\[com")[0]).collect(Collectors.toList()));
    }

    @Test
    public void sdkInitFailuresRetryThreeTimesThenShowTheErrorDialog() {
        JConnectN j = bridge();
        // The first three failures each request the SDK data again; the fourth shows the error
        // dialog with code 101 instead, so calls holds exactly four entries.
        for (int i = 0; i < 4; i++) j.getSdkDataFail("timeout");
        assertEquals(List.of("requestSdk", "requestSdk", "requestSdk", "showNetFailDialog[游戏SDK初始化失败，请重启或者联系客服！错误码101]"), calls);
    }

    @Test
    public void loginCertificationNetworkAndBackRepliesReachThePage() {
        JConnectN j = bridge();
        Userinfo user = new Userinfo();
        // loginSuccess checks appId, openId, signature and timestamp in that order; for each
        // missing one it shows a toast and sends no reply.
        j.loginSuccess(bean("modoLogin"), user);
        assertEquals("appId is null", ShadowToast.getTextOfLatestToast());
        user.setAppId("1");
        user.setTimestamp("9");
        j.loginSuccess(bean("modoLogin"), user);
        assertEquals("openId is null", ShadowToast.getTextOfLatestToast());
        user.setOpenId("o");
        j.loginSuccess(bean("modoLogin"), user);
        assertEquals("signature is null", ShadowToast.getTextOfLatestToast());
        user.setSignature("s");
        // An empty timestamp is rejected the same way as a missing one.
        user.setTimestamp("");
        j.loginSuccess(bean("modoLogin"), user);
        assertEquals("timestamp is null", ShadowToast.getTextOfLatestToast());
        assertNull(url(web));
        user.setTimestamp("9");
        j.loginSuccess(bean("modoLogin"), user);
        assertReply(web, "{'event':'modoLogin','data':{'appId':'1','openId':'o','signature':'s','timestamp':'9'}}");

        // loginFail takes no event bean; a modoLogin request is sent first, and the failure reply
        // is tagged modoLogin.
        send(j, "{'event':'modoLogin'}");
        j.loginFail();
        assertReply(web, "{'event':'modoLogin','err':'登录异常','data':{'status':'error'}}");
        j.certificationResult(bean("modoCertification"), true);
        assertReply(web, "{'event':'modoCertification','data':{'isAuth':true}}");
        // Network changes and the back button reach the page as modoOnEvent replies, told apart by
        // their inner event field.
        j.onNetEventCallback(false, "wifi");
        assertReply(web, "{'event':'modoOnEvent','data':{'event':'netChanged','isConnected':false,'networkType':'wifi'}}");
        j.onBackEventCallback();
        assertReply(web, "{'event':'modoOnEvent','data':{'event':'btnBack'}}");
    }

    /** JConnectN in a plain screen, with a MainView and a JConnectNCallback that record each call. */
    private JConnectN bridge() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new WebView(activity);
        // One proxy stands in for both MainView and JConnectNCallback and returns null from every
        // method, so a method of theirs that returns a primitive would throw when called on it.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MainView.class, JConnectN.JConnectNCallback.class}, (p, m, a) -> {
            if (m.getName().equals("setLoadingProgress")) {
                // a[1] is a string resource id; recording its entry name keeps the expected texts
                // independent of generated id numbers.
                progress.add(a[0] + " " + activity.getResources().getResourceEntryName((Integer) a[1]));
            } else {
                calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
            }
            return null;
        });
        // The same proxy is both the view passed to the constructor and the callback set
        // afterwards, so calls through either land in the same lists.
        JConnectN j = new JConnectN(activity, (MainView) host, web);
        j.setJCNCallback((JConnectN.JConnectNCallback) host);
        return j;
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every task due within that time; idle(0) runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> ticks(int from, int to, String text) {
        List<String> list = new ArrayList<>();
        // Both ends are inclusive: ticks(2, 4, "x") gives "2 x", "3 x", "4 x".
        for (int p = from; p <= to; p++) list.add(p + " " + text);
        return list;
    }

    private static ConnectionBean<Object> bean(String event) {
        ConnectionBean<Object> bean = new ConnectionBean<>();
        bean.event = event;
        return bean;
    }

    private static void send(JConnectN bridge, String json) {
        // Tests write JSON with single quotes and every apostrophe becomes a double quote, so
        // event data sent this way cannot contain a literal apostrophe.
        bridge.callEvent("J2N", json.replace('\'', '"'));
    }

    private static android.webkit.WebView inner(WebView web) {
        // Casts the Tencent WebView's getView to the platform WebView, where Robolectric's shadow
        // records loaded URLs, interfaces and reloads.
        return (android.webkit.WebView) web.getView();
    }

    private static String url(WebView web) {
        return shadowOf(inner(web)).getLastLoadedUrl();
    }

    /** The page's last reply: window.JConnectN.listenEvent's argument, a JS string literal of JSON. */
    private static void assertReply(WebView web, String expected) {
        String url = url(web);
        String head = "javascript:window.JConnectN.listenEvent(";
        assertTrue(url, url.startsWith(head) && url.endsWith(")"));
        // Parses the argument as a JSON string literal to undo the bridge's escaping, then
        // compares both sides as JSON trees, so key order and the single quotes in expected do not
        // matter.
        String json = new Gson().fromJson(url.substring(head.length(), url.length() - 1), String.class);
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(json));
    }
}
