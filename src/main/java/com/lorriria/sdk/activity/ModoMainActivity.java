/*
 * Shows the SDK's login chooser and funnels every login route (account login, registration, guest
 * play, WeChat, Facebook) into one success path. Clicks open other SDK screens, call the
 * presenter, or start an OAuth helper. Results come back through presenter callbacks, OAuth
 * callbacks, or EventBus Messages handled on the main thread, and successful ones end in loginSuc.
 * loginSuc updates the UI, stores the token, reports to the static callback set by login(),
 * registers the device and schedules this screen to close through mHandler. mHandler also hides
 * the in-layout toast text after a delay.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoFacebookBean;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.ModoWeixinBean;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.oauth.FacebookOauthUtil;
import com.lorriria.sdk.oauth.WXOAuthUtil;
import com.lorriria.sdk.presenter.ModoMainPresenter;
import com.lorriria.sdk.util.CommonUtils;
import com.lorriria.sdk.util.LoadingUtil;
import com.lorriria.sdk.util.SPUtil;
import com.lorriria.sdk.util.ToastUtil;
import com.lorriria.sdk.widget.MyAlertDialog;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModoMainActivity extends ModoBasicActivity implements View.OnClickListener, ModoMainPresenter.ModoMainCallback, WXOAuthUtil.WXCallback, FacebookOauthUtil.FacebookCallBack {

    /**
     * Static, so the last login() call sets it for every instance; it is only invoked from
     * loginSuc with a non-null user.
     */
    private static ModoLoginCallback mModoLoginCallback;
    private String loginText;
    private Button login_modo_btn,account_register_btn,on_play_btn;
    private ModoMainPresenter mPresenter;
    private String mLoginType;
    private ImageView wechat_iv,facebook_iv;
    private LinearLayout main_window;
    private TextView login_state_tv,modo_login_welcome_tv,modo_toast_tv;

    /**
     * CLOSE_TOAST and LOGIN_SUC are the two message codes mHandler reacts to; mToastTime (2000 ms)
     * is the delay used for both.
     */
    private final int CLOSE_TOAST=1;
    private final long mToastTime=2000;
    private final int LOGIN_SUC=2;
    /**
     * SharedPreferences key under which the last guest user is cached as JSON and read back on the
     * next guest click.
     */
    private String ANONYMOUS_USERINFO="anonymous_userinfo";

    /**
     * The callback is stored before the init check, so a call made while init has failed still
     * replaces the previous callback but opens no screen. The text travels as the "loginText"
     * extra and is shown in login_state_tv.
     */
    public static void login(Context context,String text,ModoLoginCallback modoLoginCallback){
        mModoLoginCallback=modoLoginCallback;
        boolean isInitSuccess = ModoUtil.isIsInitSuccess();
        if (!isInitSuccess) {
            ToastUtil.showMsg(context, "Modo SDK init failed");
            return;
        }
        Intent intent = new Intent(context, ModoMainActivity.class);
        intent.putExtra("loginText",text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvenMainThread receive Messages posted by the other SDK screens and
        // by this screen's own guest-login path.
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_main);
        loginText=getIntent().getStringExtra("loginText");
        basicInit();
        init();
        mPresenter=new ModoMainPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        main_window = findViewById(R.id.main_window);
        modo_login_welcome_tv=findViewById(R.id.modo_login_welcome_tv);
        login_modo_btn = findViewById(R.id.login_modo_btn);
        login_modo_btn.setOnClickListener(this);
        account_register_btn = findViewById(R.id.account_register_btn);
        account_register_btn.setOnClickListener(this);
        on_play_btn = findViewById(R.id.on_play_btn);
        on_play_btn.setOnClickListener(this);
        modo_toast_tv=findViewById(R.id.modo_toast_tv);
        login_state_tv=findViewById(R.id.login_state_tv);
        login_state_tv.setText(loginText);
        wechat_iv = findViewById(R.id.wechat_iv);
        wechat_iv.setOnClickListener(this);
        facebook_iv = findViewById(R.id.facebook_iv);
        facebook_iv.setOnClickListener(this);
        // The WeChat icon is made visible only when the configured login types contain 1;
        // otherwise it keeps the visibility from the layout.
        if (ModoUtil.getLoginType()!=null&&ModoUtil.getLoginType().length>0) {
            for (int loginType : ModoUtil.getLoginType()) {
                if (1 == loginType) {
                    wechat_iv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Removing any pending CLOSE_TOAST before posting a new one restarts the timer, so a message
     * shown 1.5 s after another stays visible until 2 s after the second.
     */
    public void showMessage(String message){
        modo_toast_tv.setVisibility(View.VISIBLE);
        modo_toast_tv.setText(message);
        mHandler.removeMessages(CLOSE_TOAST);
        mHandler .sendEmptyMessageDelayed(CLOSE_TOAST,mToastTime);
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so its
     * callbacks run on the main thread and may touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case CLOSE_TOAST:
                    modo_toast_tv.setVisibility(View.GONE);
                    break;
                case LOGIN_SUC:
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String appId = "";
        if (v.getId()==R.id.login_modo_btn){
            ModoLoginActivity.login(this);
        }else if (v.getId()==R.id.account_register_btn){
            ModoRegisterActivity.open(this);
        }else if (v.getId()==R.id.on_play_btn){
            appId = ModoUtil.getAppid();
            if(TextUtils.isEmpty(appId)){
                showMessage("appId is null");
                return;
            }
            // Right after the guest request is sent, a cached guest user, if present, is posted as
            // LOGIN_SUCCESS so loginSuc runs at once with the cached data, without waiting for
            // anonymousSuccess.
            mPresenter.anonymous(ModoMainActivity.this,appId);
            //缓存游客登陆用户信息
            String anonymous_userinfo = SPUtil.getInstance(ModoMainActivity.this).getString(ANONYMOUS_USERINFO);
            if(!TextUtils.isEmpty(anonymous_userinfo)){
                Gson gson=new Gson();
                ModoUserinfo modoUserinfo = gson.fromJson(anonymous_userinfo, ModoUserinfo.class);
                if (modoUserinfo!=null){
                    Message message = Message.obtain();
                    message.obj=modoUserinfo;
                    message.what=ModoContents.LOGIN_SUCCESS;
                    EventBus.getDefault().post(message);
                }
            }
        }else if (v.getId()==R.id.wechat_iv){
            WXOAuthUtil.wxOAuth(this,this);
        }else if (v.getId()==R.id.facebook_iv){
            FacebookOauthUtil.facebookOAuth(this, ModoMainActivity.this);
        }
    }

    /**
     * Receives Messages on the main thread: CLOSE_WINDOW finishes, SHOW_MSG shows a non-empty
     * String obj, LOGIN_SUCCESS expects a ModoUserinfo obj; any other code is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message mg){
        switch (mg.what){
            case ModoContents.CLOSE_WINDOW:
                finish();
                break;
            case ModoContents.SHOW_MSG:
                String msg = (String) mg.obj;
                if(!TextUtils.isEmpty(msg)){
                    showMessage(msg);
                }
                break;
            case ModoContents.LOGIN_SUCCESS:
                ModoUserinfo modoUserinfo = (ModoUserinfo) mg.obj;
                loginSuc(modoUserinfo);
                break;
        }
    }

    //登陆成功
    public void loginSuc(ModoUserinfo modoUserinfo){
        // A null user leaves the screen unchanged and skips the callback and device registration.
        if(modoUserinfo!=null) {
            main_window.setVisibility(View.INVISIBLE);
            modo_login_welcome_tv.setText(String.format(getResources().getString(R.string.modo_login_welcome), modoUserinfo.getNickName()));
            modo_login_welcome_tv.setVisibility(View.VISIBLE);
            login_state_tv.setText(getResources().getString(R.string.modo_login_already));
            findViewById(R.id.modo_customer_iv).setVisibility(View.GONE);
            ModoUtil.setToken(modoUserinfo.getToken());
            // Closing is delayed by 2000 ms so the welcome text stays visible before finish().
            mHandler.sendEmptyMessageDelayed(LOGIN_SUC, mToastTime);
            //调用登陆的回调
            if (mModoLoginCallback != null) {
                mModoLoginCallback.success(modoUserinfo);
                Gson gson=new Gson();
                SPUtil.getInstance(ModoMainActivity.this).putString(ModoUtil.LOCAL_USER, gson.toJson(modoUserinfo));
            }
            String device_token = ModoUtil.getDevice_token(ModoMainActivity.this);
            if (device_token != null) {
                Log.i("device_token", device_token+"111");
            }
            String deviceId = getDeviceId(ModoMainActivity.this);
            // The device record is posted with the fresh token on every successful login.
            mPresenter.postDevice(ModoUtil.getAppid(),modoUserinfo.getToken(),ModoUtil.getClid(),deviceId,device_token);
        }
    }

    /**
     * Uses the first non-empty of: the stored "deviceId", the IMEI, CommonUtils' device id, then a
     * generated UUID; the result is written back each call. Example: first run with no stored
     * value and both IMEI and device id empty gives a UUID, which later calls return from storage.
     */
    public static String getDeviceId(Context context) {
        String deviceId = SPUtil.getInstance(context).getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtils.getIMEI(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = CommonUtils.getDeviceId(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = CommonUtils.getMyUUID();
                }
            }
        }
        SPUtil.getInstance(context).putString("deviceId", deviceId);
        return deviceId;
    }

    //游客登陆成功
    @Override
    public void anonymousSuccess(final ModoUserinfo modoUserinfo){
        // The new guest JSON replaces the cache first, and any pending LOGIN_SUC (for example one
        // scheduled by the cached-data path in onClick) is cancelled so the screen stays open
        // while the dialog shows. With a username, a non-cancellable dialog shows it and the
        // password, and loginSuc runs only after the user taps Enter; without one, loginSuc runs
        // directly. For a returning guest, loginSuc can therefore run twice: with cached data and
        // with this result.
        Gson gson=new Gson();
        String json = gson.toJson(modoUserinfo);
        SPUtil.getInstance(ModoMainActivity.this).putString(ANONYMOUS_USERINFO,json);
        mHandler.removeMessages(LOGIN_SUC);
        if (modoUserinfo.getUsername()!=null) {
            String msg = String.format(getResources().getString(R.string.modo_anonymous_tips), modoUserinfo.getUsername(), modoUserinfo.getPassword());
            MyAlertDialog myAlertDialog = new MyAlertDialog(ModoMainActivity.this).builder()
                    .setTitle(getResources().getString(R.string.modo_authen_tips_title))
                    .setMsg(msg)
                    .setPositiveButton(getResources().getString(R.string.modo_enter), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHandler.sendEmptyMessageDelayed(LOGIN_SUC, mToastTime);
                            loginSuc(modoUserinfo);
                        }
                    }).setCancelable(false);
            myAlertDialog.show();
        }else {
            mHandler.sendEmptyMessageDelayed(LOGIN_SUC, mToastTime);
            loginSuc(modoUserinfo);
        }

    }

    @Override
    public void loginFail(String message) {
        showMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to Umeng's UMShareAPI, which third-party OAuth flows started from
        // this screen rely on to get their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void success(ModoWeixinBean modoWeixinBean) {
        if (mPresenter!=null){
            mPresenter.wxLogin(ModoUtil.getAppid(),modoWeixinBean.getGender(),modoWeixinBean.getHeadUrl(),modoWeixinBean.getNickname(),modoWeixinBean.getOpenid(),modoWeixinBean.getUnionId());
        }
    }

    @Override
    public void success(ModoFacebookBean modoFacebookBean) {
        if (mPresenter!=null){
            mPresenter.fbLogin(ModoUtil.getAppid(),modoFacebookBean.getGender(),modoFacebookBean.getHeadUrl(),modoFacebookBean.getNickname(),modoFacebookBean.getOpenid(),modoFacebookBean.getUnionId());
        }
    }

    @Override
    public void failed(String s) {
        showMessage(s);
    }

    @Override
    public void showLoading() {
        LoadingUtil.showLoading(ModoMainActivity.this);
    }

    @Override
    public void dismissLoading() {
        LoadingUtil.dismiss(ModoMainActivity.this);
    }

    /**
     * Implemented by the host app; called with the logged-in user each time loginSuc runs with a
     * non-null user.
     */
    public interface ModoLoginCallback{
        void success(ModoUserinfo modoUserinfo);
    }

    @Override
    public void wxLoginSuccess(ModoUserinfo modoUserinfo) {
        // The login type is set before loginSuc so the saved JSON and the host callback both carry
        // it.
        modoUserinfo.setLoginType(ModoContents.LOGIN_TYPE_WX);
        loginSuc(modoUserinfo);
    }

    @Override
    public void fbLoginSuccess(ModoUserinfo modoUserinfo) {
        modoUserinfo.setLoginType(ModoContents.LOGIN_TYPE_FB);
        loginSuc(modoUserinfo);
    }

    @Override
    public void ggLoginSuccess(ModoUserinfo modoUserinfo) {
        modoUserinfo.setLoginType(ModoContents.LOGIN_TYPE_GG);
        loginSuc(modoUserinfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(loginText.equals("未登录")){
            return keyCode == KeyEvent.KEYCODE_BACK;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
