/*
 * Registration screen: it validates the typed account and password, hands them with the app id to
 * RegisterPresenter, and gets results back through the RegisterCallback methods. User messages are
 * not shown here directly; each is wrapped in an android.os.Message and posted on the default
 * EventBus, as are the close-window and login-success events. Account history is loaded in init,
 * extended on a successful registration and handed to saveHistory in onDestroy, so an account
 * added just before finish still goes through that save.
 */
package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoUserList;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.presenter.RegisterPresenter;
import com.lorriria.sdk.util.AccountHistoryUtil;
import com.lorriria.sdk.util.CommonUtils;
import com.lorriria.sdk.util.LoadingUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册界面
 */
public class ModoRegisterActivity extends ModoBasicActivity implements View.OnClickListener, RegisterPresenter.RegisterCallback {

    private TextView modo_title_tv;

    private ImageView modo_left_iv;

    private ImageView modo_right_iv;

    private Button modo_register_btn;

    //可见密码
    private ImageView modo_pwd_can_see_iv;

    //密码输入框
    private EditText modo_et_pwd;

    //帐号输入框
    private EditText modo_phone_et;

    private boolean mIsReadagreement = false;
    private boolean mIsCanSeePwd = false;
    //注册成功后存入帐号历史记录
    private String mUsername;
    /**
     * Together with mUsername, set only once register() passes every check, so registerSuccess
     * records the values that were sent, not whatever the fields hold when the reply arrives.
     */
    private String mPwd;

    private RegisterPresenter mRegisterPresenter;
    private final String HISTORY_ACCOUNT = "history_account";
    private AccountHistoryUtil mAccountHistoryUtil;
    private ModoUserList mModoUserList;

    public static void open(Activity context) {
        Intent intent = new Intent(context, ModoRegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_register);
        basicInit();
        init();
        // The presenter is built last, after init has set up the views and mAccountHistoryUtil
        // that its callbacks use.
        mRegisterPresenter = new RegisterPresenter(this);
    }

    private void init() {
        mAccountHistoryUtil = AccountHistoryUtil.getInstance(this);
        // Loads the stored history before any addToHistory call can run.
        mAccountHistoryUtil.getHistory();
        modo_title_tv = findViewById(R.id.modo_title_tv);
        modo_title_tv.setText(getString(R.string.modo_register_by_modo));

        modo_left_iv = findViewById(R.id.modo_left_iv);
        modo_left_iv.setOnClickListener(this);

        modo_right_iv = findViewById(R.id.modo_right_iv);
        modo_right_iv.setOnClickListener(this);

        modo_pwd_can_see_iv = findViewById(R.id.modo_pwd_can_see_iv);
        modo_pwd_can_see_iv.setOnClickListener(this);

        modo_et_pwd = findViewById(R.id.modo_et_pwd);

        modo_phone_et = findViewById(R.id.modo_phone_et);

        modo_register_btn = findViewById(R.id.modo_register_btn);
        modo_register_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modo_right_iv) {
            Message msg = Message.obtain();
            msg.what = ModoContents.CLOSE_WINDOW;
            EventBus.getDefault().post(msg);
        } else if (v.getId() == R.id.modo_left_iv) {
            finish();
        } else if (v.getId() == R.id.modo_pwd_can_see_iv) {
            // mIsCanSeePwd starts false, so the first tap shows the password as plain text with
            // the open-eye icon and the next tap masks it again; the flag flips after the branch.
            if (mIsCanSeePwd) {
                modo_pwd_can_see_iv.setImageResource(R.mipmap.modo_no_eye);
                modo_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                modo_et_pwd.setSelection(modo_et_pwd.getText().toString().length());
            } else {
                modo_pwd_can_see_iv.setImageResource(R.mipmap.modo_eye);
                modo_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                modo_et_pwd.setSelection(modo_et_pwd.getText().toString().length());
            }
            mIsCanSeePwd = !mIsCanSeePwd;

        } else if (v.getId() == R.id.modo_register_btn) {
            register();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each posting one message: account empty,
     * account length outside 6..20, account rejected by CommonUtils.checkAccount, password empty,
     * password length outside 6..20, then no app id. Both inputs are trimmed first, so "  abc123
     * " counts as 6 characters and passes the length check, while "abc" stops at the length
     * message. Returns true only when the request went to the presenter; onClick ignores the
     * value.
     */
    private boolean register() {
        String account = modo_phone_et.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showMessage(getResources().getString(R.string.modo_account_null));
        } else if (account.length() < 6 || account.length() > 20) {
            showMessage(getResources().getString(R.string.modo_account_limit));
        } else if (!CommonUtils.checkAccount(account)) {
            showMessage(getResources().getString(R.string.modo_account_rule));
        } else {
            String pwd = modo_et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showMessage(getResources().getString(R.string.modo_pwd_null));
            } else {
                if (pwd.length() < 6 || pwd.length() > 20) {
                    showMessage(getResources().getString(R.string.modo_pwd_limit));
                } else {
                    if (TextUtils.isEmpty(ModoUtil.getAppid())) {
                        showMessage(getResources().getString(R.string.modo_init_error_app_id));
                    } else {
                        mUsername = account;
                        mPwd = pwd;
                        mRegisterPresenter.register(account, pwd, ModoUtil.getAppid());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posts a SHOW_MSG Message carrying the text on the default EventBus; whichever subscriber
     * receives it decides how it is shown.
     */
    private void showMessage(String msg) {
        Message message = Message.obtain();
        message.what = ModoContents.SHOW_MSG;
        message.obj = msg;
        EventBus.getDefault().post(message);
    }


    @Override
    public void showLoading() {
        LoadingUtil.showLoading(this);
    }

    @Override
    public void dismissLoading() {
        LoadingUtil.dismiss(this);

    }

    @Override
    public void registerSuccess(ModoUserinfo userinfo) {
        // A null userinfo is dropped with no message, and the screen stays open.
        if (null != userinfo) {
            // The reply is completed with the credentials captured in register() and the
            // LOGIN_TYPE_MODO type before it is broadcast as LOGIN_SUCCESS and added to history.
            userinfo.setPassword(mPwd);
            userinfo.setUsername(mUsername);
            userinfo.setLoginType(ModoContents.LOGIN_TYPE_MODO);
            Message message = Message.obtain();
            message.obj = userinfo;
            message.what = ModoContents.LOGIN_SUCCESS;
            EventBus.getDefault().post(message);
            mAccountHistoryUtil.addToHistory(mUsername, mPwd, userinfo);
            finish();
        }
    }

    @Override
    public void registerFailed(String msg) {
        showMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the addToHistory and finish in registerSuccess, so a new account is added in
        // memory first and then reaches saveHistory here.
        mAccountHistoryUtil.saveHistory();
    }
}
