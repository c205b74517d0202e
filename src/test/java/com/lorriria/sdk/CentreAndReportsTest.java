/*
 * Robolectric tests for SDK features around the game: the customer-service icon and page, the
 * floating user-centre entry and its web page, reports the platform stub records, and
 * anti-addiction tips. initApp sets the app configuration, signedIn signs a user in, and js calls
 * a page's script interface; all three come from RealNameAndPayTest. The floating window is added,
 * hidden and removed through static ModoUtil calls, and the user-centre test ends with
 * ModoUtil.destroy.
 */
package com.lorriria.sdk;

import static com.lorriria.sdk.RealNameAndPayTest.initApp;
import static com.lorriria.sdk.RealNameAndPayTest.js;
import static com.lorriria.sdk.RealNameAndPayTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorriria.Host;
import com.lorriria.example.GameActivity;
import com.lorriria.sdk.activity.ModoAntiAddictionActivity;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoConversationWebviewActivity;
import com.lorriria.sdk.activity.ModoFindPwdFirActivity;
import com.lorriria.sdk.activity.ModoFindPwdSecActivity;
import com.lorriria.sdk.activity.ModoFindPwdThirActivity;
import com.lorriria.sdk.activity.ModoLoginActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoRealNameAuthenActivity;
import com.lorriria.sdk.activity.ModoRegisterActivity;
import com.lorriria.sdk.activity.ModoUserCenterWebviewActivity;
import com.lorriria.sdk.activity.ModoWarmPromptActivity;
import com.lorriria.sdk.contents.ModoUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CentreAndReportsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Builds an activity of the given type and runs it through setup, so its views can be
     * inspected.
     */
    private static Activity screen(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void customerIconOpensTheCustomerPage() throws Exception {
        // With configuration 1, the customer icon shows on the warm prompt and on every other SDK
        // screen checked in the loop below.
        initApp("1");
        Activity warm = screen(ModoWarmPromptActivity.class);
        View icon = warm.findViewById(R.id.modo_customer_iv);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ModoConversationWebviewActivity page = Host.open(ModoConversationWebviewActivity.class);
        WebView view = page.findViewById(R.id.pay_wb);
        // The data parameter is JSON encoded twice, first as a quoted and escaped JSON string of
        // {"isH5":0}, then URL-encoded.
        assertEquals("https://api.platform.example/customer/page?data=" + URLEncoder.encode("\"{\\\"isH5\\\":0}\"", "UTF-8"),
                shadowOf(view).getLastLoadedUrl());
        // The page's close call through customerJs finishes the activity.
        js(view, "customerJs", "close");
        assertTrue(page.isFinishing());
        for (Class<? extends Activity> type : java.util.Arrays.asList(ModoMainActivity.class, ModoLoginActivity.class,
                ModoRegisterActivity.class, ModoAuthActivity.class, ModoRealNameAuthenActivity.class,
                ModoFindPwdFirActivity.class, ModoFindPwdSecActivity.class, ModoFindPwdThirActivity.class)) {
            assertEquals(type.getName(), View.VISIBLE, screen(type).findViewById(R.id.modo_customer_iv).getVisibility());
        }

        // Configuration 0 hides the icon.
        initApp("0");
        assertEquals(View.GONE, screen(ModoWarmPromptActivity.class).findViewById(R.id.modo_customer_iv).getVisibility());
    }

    /**
     * The floating entry is the first ImageView among the views added to the window manager;
     * returns null when none has been added.
     */
    private static ImageView floating() {
        for (View v : ((ShadowWindowManagerImpl) shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.view.WindowManager.class))).getViews()) {
            if (v instanceof ImageView) return (ImageView) v;
        }
        return null;
    }

    @Test
    public void userCentreFloatsAndItsPageWorks() throws Exception {
        GameActivity game = signedIn();
        // Without overlay permission the entry is not added; instead, the settings screen for that
        // permission is started for a result with WINDOW_PERMISON_RESULT_CODE.
        ShadowSettings.setCanDrawOverlays(false);
        ModoUtil.showWindowAndQueryPermission(game);
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(ModoUtil.WINDOW_PERMISON_RESULT_CODE, ask.requestCode);
        assertNull(floating());
        ShadowSettings.setCanDrawOverlays(true);
        ModoUtil.showWindowAndQueryPermission(game);
        ImageView entry = floating();
        // onPause and onResume hide and show the same floating view rather than removing it.
        ModoUtil.onPause();
        assertEquals(View.GONE, entry.getVisibility());
        ModoUtil.onResume();
        assertEquals(View.VISIBLE, entry.getVisibility());

        entry.performClick();
        // Builds the user centre from the intent the click started, keeping the controller so the
        // activity can be destroyed later.
        ActivityController<ModoUserCenterWebviewActivity> screen = Robolectric.buildActivity(ModoUserCenterWebviewActivity.class, Host.next()).setup();
        ModoUserCenterWebviewActivity centre = screen.get();
        WebView page = centre.findViewById(R.id.pay_wb);
        String url = shadowOf(page).getLastLoadedUrl();
        // Fetches the loaded URL's path from /usercenter onward from the stub; the page must show
        // the signed-in username as element text.
        assertTrue(Host.stub(url.substring(url.indexOf("/usercenter"))).contains(">" + game.user.getUsername() + "<"));
        // a link off the platform opens outside, away from UserCenterJs
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/"));
        // The off-platform link is started as an intent with that address, and the page keeps its
        // own URL.
        assertEquals("https://other.example/", Host.started().getDataString());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // swithAccount opens the main screen, which already shows the logged-in state. Registering
        // a second account there replaces game.user and reloads the centre with the new name.
        js(page, "UserCenterJs", "swithAccount");
        Activity main = Host.open(ModoMainActivity.class);
        assertEquals("已登录", Host.text(main, R.id.login_state_tv));
        main.findViewById(R.id.account_register_btn).performClick();
        Activity register = Host.open(ModoRegisterActivity.class);
        String second = Host.unique("second");
        Host.type(register, R.id.modo_phone_et, second);
        Host.type(register, R.id.modo_et_pwd, "secret2");
        register.findViewById(R.id.modo_register_btn).performClick();
        Host.await(() -> second.equals(game.user.getUsername()));
        url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, Host.stub(url.substring(url.indexOf("/usercenter"))).contains(">" + second + "<"));

        // certification opens the real-name form; a successful submit finishes the form and calls
        // authCallback with 1 in the centre page.
        js(page, "UserCenterJs", "certification");
        Activity form = Host.open(ModoRealNameAuthenActivity.class);
        Host.type(form, R.id.modo_real_name_et, "李四");
        Host.type(form, R.id.modo_ids_et, "11010519491231002X");
        form.findViewById(R.id.modo_auth_submit_btn).performClick();
        Host.await(form::isFinishing);
        assertEquals("javascript:authCallback(1)", shadowOf(page).getLastLoadedUrl());

        js(page, "UserCenterJs", "close");
        assertTrue(centre.isFinishing());
        screen.destroy();
        // Destroying the centre unregisters its UserCenterJs object from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(shadowOf(page).getJavascriptInterface("UserCenterJs")));
        // destroy removes the floating entry, and showWindow adds it again for a new game
        // activity.
        ModoUtil.destroy();
        assertNull(floating());

        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        ModoUtil.showWindow(again);
        assertNotNull(floating());
        ModoUtil.destroy();
    }

    @Test
    public void userCentreStaysAwayWhenTheConfigHidesIt() {
        // Configuration 0 hides the user centre: neither showWindow nor the permission path adds a
        // window or starts the settings screen.
        initApp("0");
        Activity game = screen(Activity.class);
        ModoUtil.showWindow(game);
        ModoUtil.showWindowAndQueryPermission(game);
        assertNull(floating());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /**
     * Reads the stub's records JSON and returns the first object in the named array whose key has
     * the given string value, or null.
     */
    private static JsonObject record(String list, String key, String value) throws Exception {
        for (JsonElement e : new Gson().fromJson(Host.stub("/stub/records"), JsonObject.class).getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    /**
     * Polls until the record appears; exceptions from the fetch are rethrown as AssertionError.
     */
    private static JsonObject awaitRecord(String list, String key, String value) throws Exception {
        JsonObject[] found = {null};
        Host.await(() -> {
            try {
                return (found[0] = record(list, key, value)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    @Test
    public void reportsReachThePlatform() throws Exception {
        // The push token is stored first, so the device report sent at sign-in carries it.
        ModoUtil.setDevice_token(RuntimeEnvironment.getApplication(), "push-1");
        assertEquals("push-1", ModoUtil.getDevice_token(RuntimeEnvironment.getApplication()));
        GameActivity game = signedIn();
        String name = game.user.getUsername();
        JsonObject device = awaitRecord("devices", "username", name);
        assertEquals("push-1", device.get("deviceToken").getAsString());
        assertEquals("1", device.get("appId").getAsString());

        String role = Host.unique("role");
        // The role is reported under the signed-in username, found here by its unique role id.
        ModoUtil.addRole(role, "1700000000");
        assertEquals(name, awaitRecord("roles", "roleId", role).get("username").getAsString());
        String deviceId = Host.unique("dev");
        // The device activation is reported with app id 1, found here by its unique device id.
        ModoUtil.postDeviceActive(deviceId);
        assertEquals("1", awaitRecord("actives", "deviceId", deviceId).get("appId").getAsString());
    }

    @Test
    public void antiAddictionTipsAndTheirButtonsCloseEverySdkScreen() {
        initApp("0");
        Boolean[] onInSuccess = {null};
        // Success records isAntiAddiction as it stands at that moment, and failure records false,
        // so the wait below ends either way.
        ModoUtil.init("1", new ModoUtil.ModoInitCallback() {
            public void success(String msg) { onInSuccess[0] = ModoUtil.isAntiAddiction; }
            public void failed(String msg) { onInSuccess[0] = false; }
        });
        Host.await(() -> onInSuccess[0] != null);
        assertTrue("set before the game hears success", onInSuccess[0]);
        Activity game = screen(Activity.class);
        int[] buttons = {R.id.modo_anti_btn, R.id.modo_right_iv};
        String[] tips = {"您今日的游戏时间已用完，请明天再来。", "每日22时至次日8时不提供游戏服务。"};
        // Tip type i + 1: type 1 shows the daily time-used message, closed by modo_anti_btn, and
        // type 2 the night-hours message, closed by modo_right_iv. Either button finishes both the
        // tip and the warm prompt opened before it.
        for (int i = 0; i < 2; i++) {
            Activity warm = screen(ModoWarmPromptActivity.class);
            ModoUtil.showAntiAddiction(game, i + 1);
            Activity tip = Host.open(ModoAntiAddictionActivity.class);
            assertEquals(tips[i], Host.text(tip, R.id.tv_anti_addiction_tips));
            tip.findViewById(buttons[i]).performClick();
            assertTrue(tip.isFinishing() && warm.isFinishing());
        }

        initApp("0");
        // Type 0 starts no screen.
        ModoUtil.showAntiAddiction(game, 0);
        assertNull(Host.started());
    }
}
