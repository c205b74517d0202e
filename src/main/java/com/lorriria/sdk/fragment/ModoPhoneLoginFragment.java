/*
 * Signs a user in with a mobile number and an SMS code. The get-code button checks the number and
 * hands it, along with the button, to SmsCommon, whose messages come back through showMes. The
 * login button checks the number and code, then asks ModoLoginPresenter to log in; the presenter
 * is built with this fragment as its callback. On success the user info is tagged with the login
 * type, posted on the default EventBus as a LOGIN_SUCCESS Message, and the activity is finished.
 */
package com.lorriria.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.common.SmsCommon;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.presenter.ModoLoginPresenter;
import com.lorriria.sdk.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号登录
 */
@SuppressLint("ValidFragment")
public class ModoPhoneLoginFragment extends Fragment implements View.OnClickListener, ModoLoginPresenter.ModoLoginCallback {
    private RelativeLayout phone_num_rl;
    private RelativeLayout phone_sms_rl;
    private EditText modo_phone_et;
    private EditText modo_sms_et;
    private Button login_btn;
    private Button get_sms_code_btn;
    private PhoneLoginCallback mPhoneLoginCallback;

    private ModoLoginPresenter mPresenter;

    @SuppressLint("ValidFragment")
    public ModoPhoneLoginFragment(PhoneLoginCallback callback) {
        mPhoneLoginCallback = callback;
    }

    /**
     * For the framework, which recreates the fragment with it; onAttach takes the callback from
     * the activity.
     */
    public ModoPhoneLoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a constructor callback, the activity must implement PhoneLoginCallback, or this
        // cast throws ClassCastException.
        if (mPhoneLoginCallback == null) mPhoneLoginCallback = (PhoneLoginCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modo_fragment_phone_login, null);
        init(view);
        // Built after init. The listeners set there only fire on user taps, which come after this
        // view is returned.
        mPresenter = new ModoLoginPresenter(this);
        return view;
    }

    private void init(View view) {
        phone_num_rl = view.findViewById(R.id.phone_num_rl);
        phone_sms_rl = view.findViewById(R.id.phone_sms_rl);
        modo_phone_et = view.findViewById(R.id.modo_phone_et);
        modo_sms_et = view.findViewById(R.id.modo_sms_et);
        login_btn = view.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        get_sms_code_btn = view.findViewById(R.id.get_sms_code_btn);
        get_sms_code_btn.setOnClickListener(this);
    }

    /**
     * The number is checked only with CommonUtils.isMobileNO, so an empty number gets the
     * wrong-number message rather than the empty-number one used by getSms. The code only has to
     * be non-empty after trimming, and the request always carries the +86 country code.
     */
    private boolean login() {
        String phoneNum = modo_phone_et.getText().toString().trim();
        if (!CommonUtils.isMobileNO(phoneNum)) {
            mPhoneLoginCallback.showMessage(getResources().getString(R.string.modo_wrong_phone));
            return false;
        } else {
            String smsCode = modo_sms_et.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                mPhoneLoginCallback.showMessage(getResources().getString(R.string.modo_sms_not_null));
                return false;
            }

            mPresenter.phoneLogin(phoneNum, smsCode, ModoUtil.getAppid(), "+86");
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            login();
        } else if (v.getId() == R.id.get_sms_code_btn) {
            getSms();
        }
    }

    /**
     * Emptiness is checked before format, so an empty field gets its own message. The SmsCommon
     * instance is not kept by this fragment.
     */
    private boolean getSms() {
        String phoneNum = modo_phone_et.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            mPhoneLoginCallback.showMessage(getResources().getString(R.string.modo_phone_null));
            return false;
        } else if (!CommonUtils.isMobileNO(phoneNum)) {
            mPhoneLoginCallback.showMessage(getResources().getString(R.string.modo_wrong_phone));
            return false;
        } else {
            //发送短信验证码
            new SmsCommon(getActivity().getApplicationContext(), get_sms_code_btn, phoneNum, new SmsCommon.SmsCallback() {
                @Override
                public void show(String msg) {
                    showMes(msg);
                }
            });
            return true;
        }
    }

    @Override
    public void showLoading() {
        mPhoneLoginCallback.showLoading();
    }

    @Override
    public void dismissLoading() {
        mPhoneLoginCallback.dismissLoading();
    }

    @Override
    public void loginSuccess(ModoUserinfo modoUserinfo) {
        // Unlike the account login, no username or password is attached and nothing is added to
        // history. A null result is ignored.
        if (modoUserinfo != null) {
            modoUserinfo.setLoginType(ModoContents.LOGIN_TYPE_MODO);
            //登录成功，发送eventbus
            Message message = Message.obtain();
            message.obj = modoUserinfo;
            message.what = ModoContents.LOGIN_SUCCESS;
            EventBus.getDefault().post(message);
            getActivity().finish();
        }
    }

    @Override
    public void loginFail(String errorMes) {
        showMes(errorMes);
    }

    @Override
    public void showMes(String errorMes) {
        // Skips the message when no host callback is set. The loading methods above call the
        // callback without this check.
        if (mPhoneLoginCallback != null) {
            mPhoneLoginCallback.showMessage(errorMes);
        }
    }

    /**
     * Implemented by the host, either passed in or taken from the activity in onAttach, so the
     * fragment can show loading and messages.
     */
    public interface PhoneLoginCallback {

        void showLoading();

        void dismissLoading();

        void showMessage(String msg);
    }

}
