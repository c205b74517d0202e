/*
 * Robolectric tests of real-name verification and payment. signedIn registers a fresh account
 * through the register screen to get a logged-in GameActivity, and ModoUtil.authen opens the
 * verification prompt; the tests check, in order, which answers the shared auth callback records.
 * The pay tests open ModoPayWebView through ModoUtil.modoPay, inspect the loaded URL, and call the
 * page's androidJs interface by reflection to reach the game's pay callback and Google purchase.
 * They also check how the page's WebViewClient treats app-scheme and http URLs. The Google billing
 * test resets private ModoUtil fields by reflection and checks that a paid purchase reaches the
 * platform records once.
 */
package com.lorriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.gson.Gson;
import com.lorriria.Host;
import com.lorriria.example.GameActivity;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoPayWebView;
import com.lorriria.sdk.activity.ModoRealNameAuthenActivity;
import com.lorriria.sdk.activity.ModoRegisterActivity;
import com.lorriria.sdk.activity.ModoWarmPromptActivity;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameAndPayTest {
    /**
     * Filled in call order by the auth callback and the pay callbacks, so the string form of the
     * list shows both order and count.
     */
    private final List<String> answers = new ArrayList<>();
    private final ModoAuthActivity.ModoAuthCallback auth = new ModoAuthActivity.ModoAuthCallback() {
        public void authFail() { answers.add("fail"); }
        public void authSuc() { answers.add("suc"); }
    };

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The example game, inited with app "1" and logged in as a newly registered user. */
    static GameActivity signedIn() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits until init has started the next activity before opening the main screen, since
        // init completes on a callback.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Host.open(ModoMainActivity.class).findViewById(R.id.account_register_btn).performClick();
        Activity register = Host.open(ModoRegisterActivity.class);
        Host.type(register, R.id.modo_phone_et, Host.unique("player"));
        Host.type(register, R.id.modo_et_pwd, "secret1");
        register.findViewById(R.id.modo_register_btn).performClick();
        Host.await(() -> game.user != null);
        return game;
    }

    static void initApp(String appId) {
        // Success and failure both set the flag; callers only need init to have finished, whatever
        // the outcome.
        boolean[] done = {false};
        ModoUtil.init(appId, new ModoUtil.ModoInitCallback() {
            public void success(String msg) { done[0] = true; }
            public void failed(String msg) { done[0] = true; }
        });
        Host.await(() -> done[0]);
    }

    /** Calls a method of a page's JS interface as the page's button does. */
    static void js(WebView view, String name, String method, String... args) throws Exception {
        // The bridge is the object the page registered under the given name.
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        // Every parameter is looked up as String, so the bridge method must take exactly as many
        // String parameters as args given.
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // setAccessible allows the call even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void realNameNowAnswersAuthSucAndClosesBoth() {
        GameActivity game = signedIn();
        // A null title makes the prompt show the default text checked in realNameRules.
        ModoUtil.authen(game, game.user, null, auth);
        ActivityController<ModoAuthActivity> first = Robolectric.buildActivity(ModoAuthActivity.class, Host.started()).setup();
        // Choosing later answers authFail and closes the prompt; this is the first entry in
        // answers.
        first.get().findViewById(R.id.modo_authen_later_btn).performClick();
        assertTrue(first.get().isFinishing());
        // The closed prompt is destroyed so only the next one is open.
        first.destroy();
        // A given title replaces the default text.
        ModoUtil.authen(game, game.user, "请先实名", auth);
        ModoAuthActivity tips = Host.open(ModoAuthActivity.class);
        assertEquals("请先实名", Host.text(tips, R.id.tv_tip_title));
        tips.findViewById(R.id.modo_authen_on_btn).performClick();
        ModoRealNameAuthenActivity form = Host.open(ModoRealNameAuthenActivity.class);
        Host.type(form, R.id.modo_real_name_et, "张三");
        Host.type(form, R.id.modo_ids_et, "11010519491231002X");
        form.findViewById(R.id.modo_auth_submit_btn).performClick();
        // Waits for the second answer, which comes from the server reply to the form.
        Host.await(() -> answers.size() > 1);
        assertEquals("[fail, suc]", answers.toString());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // On success both the prompt and the form close.
        assertTrue(tips.isFinishing() && form.isFinishing());
    }

    @Test
    public void realNameRules() {
        GameActivity game = signedIn();
        ModoUtil.authen(game, game.user, null, auth);
        Activity tips = Host.open(ModoAuthActivity.class);
        assertEquals("根据国家相关规定，游戏用户须进行实名认证。", Host.text(tips, R.id.tv_tip_title));
        // The right icon answers authFail and closes the prompt.
        tips.findViewById(R.id.modo_right_iv).performClick();
        assertEquals("[fail]", answers.toString());
        assertTrue(tips.isFinishing());

        // A user already marked as verified makes authen start no screen.
        ModoUtil.authen(game, new Gson().fromJson("{\"isNameAuth\":1}", ModoUserinfo.class), null, auth);
        assertNull(Host.started());

        ModoWarmPromptActivity.open(game);
        ActivityController<ModoWarmPromptActivity> warm = Robolectric.buildActivity(ModoWarmPromptActivity.class, Host.next()).setup();
        // The warm prompt's binding button opens the same verification form.
        warm.get().findViewById(R.id.modo_binding_btn).performClick();
        ModoRealNameAuthenActivity form = Host.open(ModoRealNameAuthenActivity.class);
        View submit = form.findViewById(R.id.modo_auth_submit_btn);
        // Empty fields are checked one at a time, name before ID number, each with its own toast.
        submit.performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        Host.type(form, R.id.modo_real_name_et, "张三");
        submit.performClick();
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        Host.type(form, R.id.modo_ids_et, "110101199003071234");
        submit.performClick();
        // The server rejects this ID number, and the form stays open for another try.
        Host.await(() -> "身份证号码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // With no token the form refuses to submit and says so by toast.
        ModoUtil.setToken(null);
        submit.performClick();
        assertEquals("TOKEN is null", ShadowToast.getTextOfLatestToast());
        warm.get().findViewById(R.id.modo_play_btn).performClick();
        assertTrue(warm.get().isFinishing());
        // Destroying the warm prompt must also unregister it from EventBus.
        warm.destroy();
        assertFalse(EventBus.getDefault().isRegistered(warm.get()));

        // After init with app "0", authen starts no screen for the same user.
        initApp("0");
        ModoUtil.authen(game, game.user, null, auth);
        assertNull(Host.started());
    }

    @Test
    public void payPageReachesTheGamesCallback() throws Exception {
        GameActivity game = signedIn();
        ModoUserinfo u = game.user;
        // The order name has spaces and an ampersand, so the URL check below shows whether it is
        // encoded and decoded back intact.
        ModoUtil.modoPay(game, "cp1", u.getOpenId(), "1", "60 宝石 & 礼包", "6", "https://game.example/notify",
                u.getSignature(), u.getTimestamp(), "com.example.game.gem60", "", bean -> answers.add(bean.orderStatus));
        ModoPayWebView pay = Host.open(ModoPayWebView.class);
        WebView page = pay.findViewById(R.id.pay_wb);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL begins with the pay-init path and carries the game's order id as its first
        // parameter.
        assertTrue(url, url.startsWith("https://api.platform.example/pay/init?cpOrderId=cp1&"));
        assertEquals("60 宝石 & 礼包", Uri.parse(url).getQueryParameter("orderName"));
        // The same pay path fetched from the stub is expected to render the current username.
        assertTrue(Host.stub(url.substring(url.indexOf("/pay/"))).contains("用户：" + u.getUsername()));
        // payFinish passes the order status from its JSON to the game's callback and closes the
        // pay screen.
        js(page, "androidJs", "payFinish", "{\"orderStatus\":\"1\",\"cpOrderId\":\"cp1\"}");
        assertEquals("[1]", answers.toString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payPageRules() throws Exception {
        // A bare activity and empty order fields are enough for the page's JS callbacks to be
        // tested.
        ModoUtil.modoPay(Robolectric.buildActivity(Activity.class).setup().get(), "cp2", "", "1", "", "", "", "", "", "", "",
                bean -> answers.add(bean.orderStatus));
        ModoPayWebView pay = Host.open(ModoPayWebView.class);
        WebView page = pay.findViewById(R.id.pay_wb);
        js(page, "androidJs", "closePay", "{\"orderStatus\":\"0\"}");
        js(page, "androidJs", "closePay", "no json");
        js(page, "androidJs", "payFinish", "no json");
        // closePay with valid JSON passes its status 0, while unparseable JSON gives -2 for both
        // closePay and payFinish.
        assertEquals("[0, -2, -2]", answers.toString());

        // Alipay and WeChat scheme URLs are passed to other apps through a started intent carrying
        // the URL as its data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "alipays://platformapi/startapp?appId=1");
        assertEquals("alipays://platformapi/startapp?appId=1", Host.started().getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepay=1");
        assertEquals("weixin://wap/pay?prepay=1", Host.started().getDataString());
        // An http URL stays in the WebView and is loaded with a Referer header added.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.platform.example/pay/bank");
        assertEquals("https://api.platform.example/pay/bank", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://official.sdkvendor.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // The finally block turns paid answers off again so later tests see unpaid purchases.
        PlayBillingStandIn.answerPaid(true);
        try {
            String orderId = Host.unique("SO");
            js(page, "androidJs", "googlePay", "com.example.game.gem300", orderId);
            // The purchase made through the page must appear in the platform's Google order
            // records with the order id as its developer payload.
            Host.await(() -> googleOrders().contains("\"developerPayload\":\"" + orderId + "\""));
        } finally {
            PlayBillingStandIn.answerPaid(false);
        }
    }

    /**
     * Reads the stub's records JSON and returns its googleOrders array as text, so callers can
     * search it for a payload.
     */
    private static String googleOrders() {
        try {
            return new Gson().fromJson(Host.stub("/stub/records"), com.google.gson.JsonObject.class)
                    .getAsJsonArray("googleOrders").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void googleBillingPaidPurchaseReachesThePlatformOnce() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ModoUtil.googleInitData();
        Field key = ModoUtil.class.getDeclaredField("base64EncodedPublicKey");
        Field skus = ModoUtil.class.getDeclaredField("mSkuList");
        key.setAccessible(true);
        skus.setAccessible(true);
        // Clearing the key and then waiting for it to be set again proves that googleInitData
        // fetches it.
        key.set(null, null);
        Host.await(() -> get(key) != null);
        // The SKU list loaded with the key, in the order the platform returns it.
        assertEquals("[com.example.game.gem60, com.example.game.gem300, com.example.game.monthcard]", String.valueOf(get(skus)));

        String unpaid = Host.unique("SO");
        // Paid answers are still off here, so this purchase is unpaid; the sleep gives background
        // work time to run before the records are checked.
        ModoUtil.googlePay(game, "com.example.game.gem60", unpaid);
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertFalse(googleOrders().contains(unpaid));

        // Log tag that marks one confirmation sent to the platform; its count shows how often a
        // purchase was reported.
        String confirmed = "后台返回支付状态";
        PlayBillingStandIn.answerPaid(true);
        try {
            String orderId = Host.unique("SO");
            ModoUtil.googlePay(game, "com.example.game.gem60", orderId);
            Host.await(() -> ShadowLog.getLogsForTag(confirmed).size() == 1);
            assertTrue(googleOrders().contains("\"developerPayload\":\"" + orderId + "\""));
            // Advances the main looper sixty seconds so any delayed retry would run; the count
            // must still be one afterwards.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(1, ShadowLog.getLogsForTag(confirmed).size());
        } finally {
            PlayBillingStandIn.answerPaid(false);
        }
    }

    /**
     * Reads a static field, turning the checked exception into an AssertionError so it can be used
     * inside await lambdas.
     */
    private static Object get(Field f) {
        try {
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
