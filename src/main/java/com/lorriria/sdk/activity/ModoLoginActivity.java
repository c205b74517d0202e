/*
 * Login screen whose ViewPager holds an account-login fragment at index 0 and a phone-login
 * fragment at index 1. Tab taps and swipes both go through isShowModoAccount and
 * isShowPhoneAccount, which set the title and highlight the selected tab. The fragments report
 * back through this activity's callback methods. Messages are posted on EventBus as SHOW_MSG, and
 * loading is shown or dismissed with LoadingUtil. The screen registers on EventBus in onCreate,
 * unregisters in onDestroy, and finishes on CLOSE_WINDOW or LOGIN_SUCCESS.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.adpater.ModoLoginFragmentAdapter;
import com.lorriria.sdk.common.CustomerCommon;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.fragment.ModoAccountLoginFragment;
import com.lorriria.sdk.fragment.ModoPhoneLoginFragment;
import com.lorriria.sdk.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *登录
 */
public class ModoLoginActivity extends FragmentActivity implements View.OnClickListener, ModoAccountLoginFragment.AccountLoginCallback, ModoPhoneLoginFragment.PhoneLoginCallback {
    /**
     * Extends FragmentActivity rather than ModoBasicActivity, so it has its own CLOSE_WINDOW handler and
     * creates CustomerCommon itself.
     */
    private ViewPager login_vp;
    private TextView modo_title_tv;
    private ImageView modo_left_iv;
    private ImageView modo_right_iv;

    private LinearLayout modo_account_ll;
    private View modo_account_view;
    private TextView modo_account_tv;

    private LinearLayout phone_ll;
    private View phone_view;
    private TextView phone_tv;


    public static void login(Context context){
        Intent intent = new Intent(context,ModoLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets onEvenMainThread finish this screen on CLOSE_WINDOW or LOGIN_SUCCESS.
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_login);
        init();
        // CustomerCommon is built here after init(), doing what basicInit does for the
        // ModoBasicActivity screens.
        new CustomerCommon(this);
    }

    private void init(){
        login_vp = findViewById(R.id.login_vp);
        // The order the fragments are added fixes their page indexes: account is 0 and phone is 1.
        // Both onPageSelected and onClick rely on this.
        List<Fragment> list = new ArrayList<>();
        // Each fragment is given this activity, which implements both fragments' callback
        // interfaces.
        list.add(new ModoAccountLoginFragment(this));
        list.add(new ModoPhoneLoginFragment(this));
        final ModoLoginFragmentAdapter modoLoginFragmentAdapter = new ModoLoginFragmentAdapter(getSupportFragmentManager(),list);
        login_vp.setAdapter(modoLoginFragmentAdapter);

        login_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes arrive here. Positions other than 0 and 1 change nothing, and with two
                // pages none occur.
                if(position == 0){
                    isShowModoAccount(true);
                    isShowPhoneAccount(false);
                }else if(1 == position){
                    isShowModoAccount(false);
                    isShowPhoneAccount(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        modo_title_tv = findViewById(R.id.modo_title_tv);
        // Page 0 is shown first, so the title starts as the account-login one.
        modo_title_tv.setText(getString(R.string.modo_login_by_modo));
        modo_left_iv = findViewById(R.id.modo_left_iv);
        modo_left_iv.setOnClickListener(this);

        modo_right_iv = findViewById(R.id.modo_right_iv);
        modo_right_iv.setOnClickListener(this);

        modo_account_ll = findViewById(R.id.modo_account_ll);
        modo_account_ll.setOnClickListener(this);
        modo_account_view = findViewById(R.id.modo_account_view);
        modo_account_tv = findViewById(R.id.modo_account_tv);

        phone_ll = findViewById(R.id.phone_ll);
        phone_ll.setOnClickListener(this);
        phone_view = findViewById(R.id.phone_view);
        phone_tv = findViewById(R.id.phone_tv);
    }

    /**
     * Passing true sets the title and paints the account tab's underline and label in the main
     * color. Passing false greys them but leaves the title alone, so the other tab's true call
     * decides the title.
     */
    private void isShowModoAccount(boolean isShow){
        if(isShow){
            modo_title_tv.setText(getString(R.string.modo_login_by_modo));
            modo_account_view.setBackgroundColor(getResources().getColor(R.color.modo_main_color));
            modo_account_tv.setTextColor(getResources().getColor(R.color.modo_main_color));
        }else {
            modo_account_view.setBackgroundColor(getResources().getColor(R.color.modo_line));
            modo_account_tv.setTextColor(getResources().getColor(R.color.modo_text_sec));
        }
    }

    /**
     * Mirror of isShowModoAccount for the phone tab. Every caller passes opposite values to the
     * two methods, so exactly one tab is highlighted.
     */
    private void isShowPhoneAccount(boolean isShow){
        if(isShow){
            modo_title_tv.setText(getString(R.string.modo_login_by_phone));
            phone_view.setBackgroundColor(getResources().getColor(R.color.modo_main_color));
            phone_tv.setTextColor(getResources().getColor(R.color.modo_main_color));
        }else {
            phone_view.setBackgroundColor(getResources().getColor(R.color.modo_line));
            phone_tv.setTextColor(getResources().getColor(R.color.modo_text_sec));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.modo_account_ll){
            isShowModoAccount(true);
            isShowPhoneAccount(false);
            // The highlight is set before switching pages. When the page actually changes,
            // setCurrentItem also fires onPageSelected, which repeats the same calls.
            login_vp.setCurrentItem(0);

        }else if(v.getId() == R.id.phone_ll){
            isShowModoAccount(false);
            isShowPhoneAccount(true);
            login_vp.setCurrentItem(1);

        }else if(v.getId() == R.id.modo_right_iv){
            // Posting CLOSE_WINDOW reaches this screen's own handler below as well as every
            // registered ModoBasicActivity screen.
            Message msg = Message.obtain();
            msg.what = ModoContents.CLOSE_WINDOW;
            EventBus.getDefault().post(msg);
        }else if(v.getId() == R.id.modo_left_iv){
            // Left finishes only this screen; right posts CLOSE_WINDOW to finish every registered SDK
            // screen.
            finish();
        }
    }

    @Override
    public void showMessage(String str) {
        // Subscribers of SHOW_MSG read the text from msg.obj.
        Message msg = Message.obtain();
        msg.what = ModoContents.SHOW_MSG;
        msg.obj = str;
        EventBus.getDefault().post(msg);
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
    protected void onDestroy() {
        super.onDestroy();
        // Registration always happens in onCreate, so unregistering here without an isRegistered
        // check matches it one to one.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message msg) {
        switch (msg.what) {
            case ModoContents.CLOSE_WINDOW:
            // LOGIN_SUCCESS closes this screen but not ModoBasicActivity screens, whose handler acts only
            // on CLOSE_WINDOW.
            case ModoContents.LOGIN_SUCCESS:
                finish();
                break;
        }
    }
}
