/*
 * Robolectric tests of the SDK's login paths end to end: init and its failure, account login with
 * field checks and saved history, phone login by SMS code, registration, guest play, WeChat and
 * Facebook sign-in, and finally account history and response-code names. Most tests start
 * GameActivity, which leads to ModoMainActivity, then click through the login screens and wait
 * with Host.await for asynchronous HTTP callbacks. assertLoggedIn is the shared check: the game
 * received a user, the main screen greets it, SPUtil and ModoUtil hold the same token, and the
 * records fetched through Host.stub mention that token. tearDown clears the UMShareAPI profiles
 * that the social sign-in test sets.
 */
package com.lorriria.sdk;

import static com.lorriria.Host.await;
import static com.lorriria.Host.open;
import static com.lorriria.Host.text;
import static com.lorriria.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorriria.Host;
import com.lorriria.example.GameActivity;
import com.lorriria.sdk.activity.ModoLoginActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoRegisterActivity;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.ResponseCode;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.util.AccountHistoryUtil;
import com.lorriria.sdk.util.SPUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Init, login, account and phone login, register, guest play, WeChat and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by startGame and read by assertLoggedIn; game.user is the user the game's login callback
     * received, and the tests wait on it.
     */
    private GameActivity game;
    /**
     * The main screen whose message view and login-state labels the helpers read.
     */
    private ModoMainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        // Profiles set in weChatAndFacebookSignInThroughTheStandIn would otherwise carry over into
        // later tests.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.setProfile(SHARE_MEDIA.FACEBOOK, null);
    }

    /** The game starts: init with app "1", then login opens the main screen. */
    private void startGame() {
        // setup() runs the game activity through its lifecycle; per the helper's doc that inits
        // and asks for login, so the next screen opened is the main one.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        main = open(ModoMainActivity.class);
    }

    private String message() {
        // Field-check and server messages from the login, phone and register screens are all read
        // from this one view on the main screen.
        return text(main, R.id.modo_toast_tv);
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void assertLoggedIn(String nickName) {
        // Login finishes on an HTTP callback, so the test waits until the game has been called
        // back before checking anything else.
        await(() -> game.user != null);
        assertEquals(String.format(string(R.string.modo_login_welcome), nickName), text(main, R.id.modo_login_welcome_tv));
        assertEquals(string(R.string.modo_login_already), text(main, R.id.login_state_tv));
        // The logged-in user is stored as JSON under ModoUtil.LOCAL_USER; its token must match
        // both the one the game got and the one ModoUtil holds.
        ModoUserinfo saved = new Gson().fromJson(SPUtil.getInstance(main).getString(ModoUtil.LOCAL_USER), ModoUserinfo.class);
        assertEquals(game.user.getToken(), saved.getToken());
        assertEquals(game.user.getToken(), ModoUtil.getToken());
        // Checked exceptions from Host.stub are rethrown as AssertionError because the await
        // lambda cannot throw them.
        await(() -> {
            try {
                return Host.stub("/stub/records").contains(saved.getToken());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void register(String username, String password) {
        // A one-element array gives the anonymous callback a flag it can set, since captured
        // locals must be effectively final.
        boolean[] done = new boolean[1];
        ModoLoginHttp.getInstance().registerByAccount(username, password, GameActivity.APP_ID, new Callback<ModoBaseJson<ModoUserinfo>>() {
            @Override
            public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                assertTrue(response.body().isSuccess());
                done[0] = true;
            }

            @Override
            public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                // A transport failure is raised from the callback as an AssertionError instead of
                // being ignored.
                throw new AssertionError(t);
            }
        });
        // Blocks until the response has arrived, so the account exists before the test goes on to
        // log in or re-register with it.
        await(() -> done[0]);
    }

    private static View view(Fragment fragment, int id) {
        // Works only once the fragment's view exists; getView returns null before onCreateView,
        // which is why callers first wait for the fragments.
        return fragment.getView().findViewById(id);
    }

    @Test
    public void initSetsTheConfigAndAnUnknownAppFails() {
        startGame();
        // These flags and the counts below come from the config that init loaded for the game's
        // app id.
        assertTrue(ModoUtil.isShowCustomer() && ModoUtil.getIsNeedNameAuth() && ModoUtil.ismIsShowUser());
        assertEquals(2, ModoUtil.getLoginType().length);
        assertEquals(3, ModoUtil.getAntiList().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wechat_iv).getVisibility());
        assertEquals("未登录", text(main, R.id.login_state_tv));
        // The main screen reports BACK as handled, so the player cannot leave it without logging
        // in.
        assertTrue("back is swallowed", main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        String[] answer = new String[1];
        // An unknown app id must reach failed, whose message starts with the fixed prefix checked
        // below.
        ModoUtil.init("no-such-app", new ModoUtil.ModoInitCallback() {
            @Override
            public void success(String msg) {
                answer[0] = msg;
            }

            @Override
            public void failed(String msg) {
                answer[0] = msg;
            }
        });
        await(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("modo SDK init failed:"));
        // After a failed init, login only shows a toast and starts no screen.
        ModoUtil.login(game, null);
        assertEquals("Modo SDK init failed", ShadowToast.getTextOfLatestToast());
        assertNull(Host.started());
    }

    @Test
    public void accountLoginChecksFieldsSavesHistoryAndLogsInAgainByItself() {
        String username = Host.unique("acc");
        register(username, "secret1");
        startGame();
        main.findViewById(R.id.login_modo_btn).performClick();
        // Built from the intent that the click started, so the login screen receives the same
        // extras as in the app.
        ActivityController<ModoLoginActivity> screen = Robolectric.buildActivity(ModoLoginActivity.class, Host.next()).setup();
        ModoLoginActivity login = screen.get();
        // Waits until both fragments are attached: index 0 is the account form and index 1 the
        // phone form, as used below.
        await(() -> login.getSupportFragmentManager().getFragments().size() == 2);
        Fragment account = login.getSupportFragmentManager().getFragments().get(0);
        EditText name = (EditText) view(account, R.id.modo_et_account);
        EditText pwd = (EditText) view(account, R.id.modo_et_pwd);
        View loginButton = view(account, R.id.login_btn);

        // Each row holds account, password and the name of the expected string resource; the test
        // expects an empty account, "abc12", "1abcdef", "abc_def", an empty password and "12345"
        // to each hit a different check before any request is sent.
        String[][] cases = {{"", "", "modo_account_null"}, {"abc12", "", "modo_account_limit"},
                {"1abcdef", "", "modo_account_rule"}, {"abc_def", "", "modo_account_rule"},
                {username, "", "modo_pwd_null"}, {username, "12345", "modo_pwd_limit"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            pwd.setText(c[1]);
            loginButton.performClick();
            // getIdentifier turns the resource name from the row into an id; the inputs form the
            // assert message, so a failure shows which row broke.
            assertEquals(c[0] + "/" + c[1], string(main.getResources().getIdentifier(c[2], "string", main.getPackageName())), message());
        }
        // The account is still the registered one from the last row, so only the wrong password
        // reaches the server, which answers SIGN_NOT_MATCH.
        pwd.setText("wrong1");
        loginButton.performClick();
        await(() -> ResponseCode.SIGN_NOT_MATCH.getDesc().equals(message()));

        // The eye icon switches the password field to plain text.
        view(account, R.id.modo_pwd_can_see_iv).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Forgot password only points the user to customer service by a toast.
        view(account, R.id.modo_forget_pwd_tv).performClick();
        assertEquals(string(R.string.modo_connect_service), ShadowToast.getTextOfLatestToast());

        pwd.setText("secret1");
        loginButton.performClick();
        assertLoggedIn(username);
        assertTrue(login.isFinishing());
        // Destroying the screen must unregister it from EventBus; a leftover registration would
        // keep receiving events.
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(login));

        // the history dropdown of the next login screen offers the account
        ModoLoginActivity again = Robolectric.buildActivity(ModoLoginActivity.class).setup().get();
        await(() -> again.getSupportFragmentManager().getFragments().size() == 2);
        ListView history = (ListView) view(again.getSupportFragmentManager().getFragments().get(0), R.id.account_list);
        assertEquals(1, history.getAdapter().getCount());
        // Picking the single entry fills the account field with its username.
        history.performItemClick(null, 0, 0);
        assertEquals(username, ((EditText) view(again.getSupportFragmentManager().getFragments().get(0), R.id.modo_et_account)).getText().toString());

        // a saved account logs in by itself
        ModoUserinfo[] user = new ModoUserinfo[1];
        // With a saved account, login calls the game back directly and starts no screen.
        ModoUtil.login(game, u -> user[0] = u);
        await(() -> user[0] != null);
        assertEquals(username, user[0].getUsername());
        assertNull(Host.started());
    }

    @Test
    public void phoneLoginSendsACodeCountsDownAndLogsIn() throws Exception {
        startGame();
        main.findViewById(R.id.login_modo_btn).performClick();
        // the screen is recreated, as after a rotation, before it is used
        ModoLoginActivity login = Robolectric.buildActivity(ModoLoginActivity.class, Host.next()).setup().recreate().get();
        await(() -> login.getSupportFragmentManager().getFragments().size() == 2);
        // Switching to phone login changes the title and brings the phone fragment, index 1, into
        // use.
        login.findViewById(R.id.phone_ll).performClick();
        assertEquals(string(R.string.modo_login_by_phone), text(login, R.id.modo_title_tv));
        Fragment phone = login.getSupportFragmentManager().getFragments().get(1);
        EditText number = (EditText) view(phone, R.id.modo_phone_et);
        Button sms = (Button) view(phone, R.id.get_sms_code_btn);

        sms.performClick();
        assertEquals(string(R.string.modo_phone_null), message());
        // An eleven-digit number that the form still rejects as wrong.
        number.setText("12345678901");
        sms.performClick();
        assertEquals(string(R.string.modo_wrong_phone), message());

        // For a non-negative nanoTime the suffix runs from 10000000 to 99999999, giving an
        // eleven-digit number that starts with 139 and differs between runs.
        String phoneNumber = "139" + (10000000 + System.nanoTime() % 90000000L);
        number.setText(phoneNumber);
        sms.performClick();
        await(() -> ResponseCode.SMS_SEND_SUCCESS.getDesc().equals(message()));
        assertFalse(sms.isEnabled());
        // After a successful send the button is disabled and shows the countdown, which starts at
        // 59.
        assertEquals(String.format(string(R.string.modo_sms_keep_time), 59), sms.getText().toString());

        View loginButton = view(phone, R.id.login_btn);
        loginButton.performClick();
        assertEquals(string(R.string.modo_sms_not_null), message());
        ((EditText) view(phone, R.id.modo_sms_et)).setText("000000".equals(Host.stub("/stub/sms?phone=" + phoneNumber)) ? "111111" : "000000");
        loginButton.performClick();
        await(() -> ResponseCode.SING_ERROR_CODE.getDesc().equals(message()));

        ((EditText) view(phone, R.id.modo_sms_et)).setText(Host.stub("/stub/sms?phone=" + phoneNumber).trim());
        loginButton.performClick();
        await(() -> game.user != null);
        // The nickname comes from the server, so the check uses the one the game received.
        assertLoggedIn(game.user.getNickName());
    }

    @Test
    public void registerChecksFieldsAndLogsTheNewUserIn() {
        String username = Host.unique("reg");
        // Registering the name first makes the form's first attempt fail with REG_ALREADY_EXIST.
        register(username, "secret1");
        startGame();
        main.findViewById(R.id.account_register_btn).performClick();
        ModoRegisterActivity register = open(ModoRegisterActivity.class);
        register.findViewById(R.id.modo_register_btn).performClick();
        assertEquals(string(R.string.modo_account_null), message());

        type(register, R.id.modo_phone_et, username);
        type(register, R.id.modo_et_pwd, "secret1");
        register.findViewById(R.id.modo_register_btn).performClick();
        await(() -> ResponseCode.REG_ALREADY_EXIST.getDesc().equals(message()));

        String fresh = Host.unique("new");
        type(register, R.id.modo_phone_et, fresh);
        // The password field still holds secret1, so only the account name changes for the second
        // attempt.
        register.findViewById(R.id.modo_register_btn).performClick();
        assertLoggedIn(fresh);
        assertEquals(fresh, game.user.getUsername());
        assertTrue(register.isFinishing());
    }

    @Test
    public void guestPlayShowsTheAccountAndAReturningGuestLogsInFromTheSavedOne() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The controller is kept so this main screen can be destroyed later.
        ActivityController<ModoMainActivity> first = Robolectric.buildActivity(ModoMainActivity.class, Host.next()).setup();
        main = first.get();
        main.findViewById(R.id.on_play_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is read before the positive button dismisses the dialog.
        String msg = ((android.widget.TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        assertLoggedIn(game.user.getNickName());
        String guest = game.user.getUsername();
        // The guest dialog shows the generated username and password through the anonymous-tips
        // format.
        assertEquals(String.format(string(R.string.modo_anonymous_tips), guest, game.user.getPassword()), msg);

        // after a switch of account, the guest's tap calls the game back once
        first.destroy();
        List<String> calls = new ArrayList<>();
        // The callback records each user it receives; the list must end up holding only the guest,
        // so the tap logs in the saved guest and calls back exactly once.
        ModoMainActivity.login(game, "", u -> calls.add(u.getUsername()));
        open(ModoMainActivity.class).findViewById(R.id.on_play_btn).performClick();
        assertEquals(List.of(guest), calls);
    }

    @Test
    public void weChatAndFacebookSignInThroughTheStandIn() {
        startGame();
        // Before any Facebook profile is set, the click only produces a message and no user.
        main.findViewById(R.id.facebook_iv).performClick();
        await(() -> !message().isEmpty());
        assertNull(game.user);

        // WeChat is set up with its key and secret before the WeChat button is used.
        ModoUtil.setWeixin(main, "wx-key", "wx-secret");
        String openid = Host.unique("wxopen");
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", openid);
        // unionid is given the same unique value as openid.
        profile.put("unionid", openid);
        profile.put("name", "微信玩家");
        profile.put("gender", "1");
        profile.put("iconurl", "https://api.example/head.png");
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, profile);
        main.findViewById(R.id.wechat_iv).performClick();
        assertLoggedIn("微信玩家");
        assertEquals(ModoContents.LOGIN_TYPE_WX, game.user.getLoginType());

        // Clearing the user makes assertLoggedIn wait for the Facebook login instead of passing on
        // the WeChat one.
        game.user = null;
        profile.put("name", "FB Player");
        UMShareAPI.setProfile(SHARE_MEDIA.FACEBOOK, profile);
        // A fresh main screen with the same intent; main is reassigned so message() and
        // assertLoggedIn read the new screen.
        ModoMainActivity second = Robolectric.buildActivity(ModoMainActivity.class, main.getIntent()).setup().get();
        main = second;
        second.findViewById(R.id.facebook_iv).performClick();
        assertLoggedIn("FB Player");
        assertEquals(ModoContents.LOGIN_TYPE_FB, game.user.getLoginType());
    }

    @Test
    public void historyKeepsEachAccountOnceAndResponseCodesNameThePlatformsFailures() {
        AccountHistoryUtil history = AccountHistoryUtil.getInstance(RuntimeEnvironment.getApplication());
        // A fresh history store returns null rather than an empty list.
        assertNull(history.getHistory());
        history.addToHistory("player1", "secret1", new ModoUserinfo());
        // Adding the same username again with another password does not add an entry, so two adds
        // for player1 and one for player2 leave two.
        history.addToHistory("player1", "secret2", new ModoUserinfo());
        history.addToHistory("player2", "secret1", new ModoUserinfo());
        history.saveHistory();
        assertEquals(2, history.getHistory().userList.size());

        assertEquals("用户名或密码错误", ResponseCode.getName(4002));
        assertEquals("验证码错误", ResponseCode.getName(4004));
        assertEquals("用户已存在", ResponseCode.getName(3003));
        assertEquals("身份证号码错误", ResponseCode.getName(6004));
        // A code that has no name falls back to a fixed error text.
        assertEquals("null status error", ResponseCode.getName(9999));
    }
}
