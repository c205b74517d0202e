/*
 * Signs a user in with an account name and password, and keeps a list of earlier logins the user
 * can pick from. login() checks the fields before asking ModoLoginPresenter to log in; the
 * presenter is built with this fragment as its callback. Loading and message calls are passed on
 * to the AccountLoginCallback host. On success the entered credentials are attached to the
 * returned ModoUserinfo and it is posted on the default EventBus as a Message. The activity is
 * then finished and the account goes into AccountHistoryUtil, whose history is written out when
 * the view is destroyed.
 */
package com.lorriria.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorriria.sdk.R;
import com.lorriria.sdk.activity.ModoRegisterActivity;
import com.lorriria.sdk.adpater.HistoryAccountAdapter;
import com.lorriria.sdk.bean.ModoUserList;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.presenter.ModoLoginPresenter;
import com.lorriria.sdk.util.AccountHistoryUtil;
import com.lorriria.sdk.util.CommonUtils;
import com.lorriria.sdk.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 账号登录页面
 */
@SuppressLint("ValidFragment")
public class ModoAccountLoginFragment extends Fragment implements View.OnClickListener, ModoLoginPresenter.ModoLoginCallback {

    private RelativeLayout modo_account_rl;
    private RelativeLayout modo_pwd_rl;
    private RelativeLayout modo_register_rl;
    private EditText modo_et_account;
    private EditText modo_et_pwd;
    private TextView modo_account_reg_tv;
    private TextView modo_forget_pwd_tv;
    private Button login_btn;
    private ImageView modo_history_account_sp;
    private ListView account_list;
    private ModoLoginPresenter mPresenter;
    private Gson mGson;
    /**
     * Whether the password is shown as plain text. It starts false to match the masked field, and
     * each tap on the eye icon flips it.
     */
    private boolean mIsCanSeePwd = false;
    private ImageView modo_pwd_can_see_iv;

    private AccountHistoryUtil mAccountHistoryUtil;
    /**
     * History read in init and never null after it. Its userList backs both the drop-down adapter
     * and the item click handler.
     */
    private ModoUserList mModoUserList;
    private HistoryAccountAdapter mHistoryAccountAdapter;

    private View mRootView;
    private AccountLoginCallback mAccountLoginCallback;
    /**
     * Account and password from the last request that passed validation. loginSuccess copies them
     * into the returned user info and the history.
     */
    private String mUsername;
    private String mPwd;

    @SuppressLint("ValidFragment")
    public ModoAccountLoginFragment(AccountLoginCallback callback) {
        mAccountLoginCallback = callback;
    }

    /**
     * For the framework, which recreates the fragment with it; onAttach takes the callback from
     * the activity.
     */
    public ModoAccountLoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the fragment was built without a callback, the activity must implement
        // AccountLoginCallback, or this cast throws ClassCastException.
        if (mAccountLoginCallback == null) mAccountLoginCallback = (AccountLoginCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modo_fragment_account_login, null);
        init(view);
        mRootView = view;
        return view;
    }

    /**
     * Creates the presenter with this fragment as its callback and loads the saved history. It
     * also wires click listeners for the register link, the forgot-password link, the login
     * button, the history icon, the account field and the eye icon.
     */
    private void init(View view) {
        mPresenter = new ModoLoginPresenter(this);
        mAccountHistoryUtil = AccountHistoryUtil.getInstance(getActivity());
        mGson = new Gson();
        modo_account_rl = view.findViewById(R.id.modo_account_rl);
        modo_pwd_rl = view.findViewById(R.id.modo_pwd_rl);
        modo_register_rl = view.findViewById(R.id.modo_register_rl);
        modo_et_account = view.findViewById(R.id.modo_et_account);
        modo_et_pwd = view.findViewById(R.id.modo_et_pwd);
        modo_account_reg_tv = view.findViewById(R.id.modo_account_reg_tv);
        modo_account_reg_tv.setOnClickListener(this);
        modo_forget_pwd_tv = view.findViewById(R.id.modo_forget_pwd_tv);
        modo_forget_pwd_tv.setOnClickListener(this);
        login_btn = view.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        modo_history_account_sp = view.findViewById(R.id.modo_history_account_sp);
        modo_history_account_sp.setOnClickListener(this);
        account_list = view.findViewById(R.id.account_list);

        mModoUserList = mAccountHistoryUtil.getHistory();
        // With no stored history an empty list is used, so the adapter and the item click handler
        // still have a list to work on.
        if (mModoUserList == null) {
            mModoUserList = new ModoUserList();
        }
        mHistoryAccountAdapter = new HistoryAccountAdapter(getContext(), mModoUserList.userList);
        account_list.setAdapter(mHistoryAccountAdapter);
        // Picking an entry fills both fields from mModoUserList.userList at the clicked position
        // and closes the list. This relies on the adapter showing that list in the same order.
        account_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModoAccountLoginFragment.this.modo_et_account.setText(mModoUserList.userList.get(position).getUsername());
                modo_et_pwd.setText(mModoUserList.userList.get(position).getPassword());
                account_list.setVisibility(View.GONE);
            }
        });
        modo_et_account.setOnClickListener(this);

        modo_pwd_can_see_iv = view.findViewById(R.id.modo_pwd_can_see_iv);
        modo_pwd_can_see_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modo_account_reg_tv) {//注册
            ModoRegisterActivity.open(getActivity());

        } else if (v.getId() == R.id.login_btn) {//登录
            login();
        } else if (v.getId() == R.id.modo_forget_pwd_tv) {//忘记密码
            ToastUtil.showMsg(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.modo_connect_service));
        } else if (v.getId() == R.id.modo_history_account_sp) {
            account_list.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.modo_et_account) {
            account_list.setVisibility(View.GONE);
        } else if (v.getId() == R.id.modo_pwd_can_see_iv) {
            //切换可见密码
            if (mIsCanSeePwd) {
                modo_pwd_can_see_iv.setImageResource(R.mipmap.modo_no_eye);
                modo_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                modo_et_pwd.setSelection(modo_et_pwd.getText().toString().length());
            } else {
                modo_pwd_can_see_iv.setImageResource(R.mipmap.modo_eye);
                modo_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                modo_et_pwd.setSelection(modo_et_pwd.getText().toString().length());
            }
            mIsCanSeePwd = !mIsCanSeePwd;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which is shown through the host: account
     * not empty, account 6 to 20 characters after trimming, CommonUtils.checkAccount, password not
     * empty, password 6 to 20 characters. For example, a 5-character account gives the account
     * length message even when the password is also empty.
     */
    private boolean login() {
        String account = modo_et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_account_null));
            return false;
        } else if (account.length() < 6 || account.length() > 20) {
            mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_account_limit));
            return false;
        } else if (!CommonUtils.checkAccount(account)) {
            mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_account_rule));
            return false;
        } else {
            String pwd = modo_et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_pwd_null));
                return false;
            } else if (pwd.length() < 6 || pwd.length() > 20) {
                mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_pwd_limit));
                return false;
            }
            // Stored before the request is sent, so that loginSuccess can attach the exact values
            // that were submitted.
            mUsername = account;
            mPwd = pwd;
            mPresenter.modoLogin(account, pwd, ModoUtil.getAppid());
            return true;
        }
    }

    /**
     * Loading state is forwarded unchanged to the host callback.
     */
    @Override
    public void showLoading() {
        mAccountLoginCallback.showLoading();
    }

    @Override
    public void dismissLoading() {
        mAccountLoginCallback.dismissLoading();
    }

    @Override
    public void loginSuccess(ModoUserinfo modoUserinfo) {
        // A null result is ignored. Otherwise the info gets the last submitted credentials and the
        // LOGIN_TYPE_MODO type. It is then sent as Message.obj with what set to LOGIN_SUCCESS, so
        // EventBus subscribers can tell this message apart.
        if (modoUserinfo != null) {
            modoUserinfo.setPassword(mPwd);
            modoUserinfo.setUsername(mUsername);
            modoUserinfo.setLoginType(ModoContents.LOGIN_TYPE_MODO);
            //登录成功，发送eventbus
            Message message = Message.obtain();
            message.obj = modoUserinfo;
            message.what = ModoContents.LOGIN_SUCCESS;
            EventBus.getDefault().post(message);
            // This only asks the activity to finish. The account is added to history on the next
            // line, and the list is written out when onDestroyView runs.
            getActivity().finish();
            mAccountHistoryUtil.addToHistory(mUsername, mPwd, modoUserinfo);
        }
    }

    @Override
    public void loginFail(String errorMes) {
        // Failure text goes out through the same host message path as the validation errors.
        showMes(errorMes);
    }

    @Override
    public void showMes(String errorMes) {
        mAccountLoginCallback.showMessage(errorMes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Persists the history, including any entry added by loginSuccess, each time the view is
        // torn down.
        mAccountHistoryUtil.saveHistory();
    }

    /**
     * Implemented by the host, either passed to the constructor or taken from the activity in
     * onAttach. Through it the fragment shows a loading state and messages.
     */
    public interface AccountLoginCallback {

        void showLoading();

        void dismissLoading();

        void showMessage(String msg);
    }

}
