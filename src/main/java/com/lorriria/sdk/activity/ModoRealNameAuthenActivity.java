/*
 * Collects a real name and ID number and submits them with the stored token through the presenter
 * for real-name verification. The outcome is broadcast over EventBus rather than returned: the
 * close icon posts CLOSE_WINDOW then AUTH_FAIL, and success posts AUTH_SUCCESS and finishes.
 * Subscribers such as ModoMainActivity act on these; it finishes on CLOSE_WINDOW.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.presenter.ModoRealNameAuthenPresenter;
import com.lorriria.sdk.util.LoadingUtil;
import com.lorriria.sdk.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ModoRealNameAuthenActivity extends ModoBasicActivity implements View.OnClickListener, ModoRealNameAuthenPresenter.AuthCallback {

    private ImageView modo_left_iv,modo_right_iv;
    private EditText modo_real_name_et,modo_ids_et;
    private TextView modo_title_tv;
    private ModoRealNameAuthenPresenter mPresenter;
    private Button modo_auth_submit_btn;

    public static void open(Context context){
        Intent intent = new Intent(context, ModoRealNameAuthenActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_authen);
        basicInit();
        init();
        mPresenter=new ModoRealNameAuthenPresenter(this);
    }

    private void init(){
        modo_right_iv = findViewById(R.id.modo_right_iv);
        modo_right_iv.setOnClickListener(this);
        modo_auth_submit_btn = findViewById(R.id.modo_auth_submit_btn);
        modo_auth_submit_btn.setOnClickListener(this);
        modo_real_name_et = findViewById(R.id.modo_real_name_et);
        modo_ids_et = findViewById(R.id.modo_ids_et);
    }

    @Override
    public void onClick(View v) {
        // The close icon does not call finish() here; it posts CLOSE_WINDOW first and AUTH_FAIL
        // second, leaving subscribers to react.
        if (v.getId()==R.id.modo_right_iv){
            Message mg = Message.obtain();
            mg.what=ModoContents.CLOSE_WINDOW;
            EventBus.getDefault().post(mg);
            Message failMsg = Message.obtain();
            failMsg.what=ModoContents.AUTH_FAIL;
            EventBus.getDefault().post(failMsg);
        }else if( v.getId()==R.id.modo_auth_submit_btn){
            auth();
        }
    }

    /**
     * Checks run in order (name, then ID, then token), and the first failure shows its message and
     * stops; input made only of spaces trims to empty and counts as missing.
     */
    private void auth() {
        String real = modo_real_name_et.getText().toString().trim();
        if (real.length()<=0){
            showMessage(getResources().getString(R.string.modo_auth_name_null));
            return;
        }
        String ids = modo_ids_et.getText().toString().trim();
        if (ids.length()<=0){
            showMessage(getResources().getString(R.string.modo_auth_ids_null));
            return;
        }
        String token = ModoUtil.getToken();
        if(TextUtils.isEmpty(token)){
            showMessage("TOKEN is null");
        }else {
            mPresenter.auth(token, real, ids);
        }
    }

    private void showMessage(String s){
        ToastUtil.showMsg(ModoRealNameAuthenActivity.this,s);
    }

    @Override
    public void showLoading() {
        LoadingUtil.showLoading(ModoRealNameAuthenActivity.this);
    }

    @Override
    public void dismissLoading() {
        LoadingUtil.dismiss(ModoRealNameAuthenActivity.this);
    }

    @Override
    public void authSuccess(String s) {
        // AUTH_SUCCESS is posted before finish() so subscribers learn of the result as this screen
        // closes.
        showMessage(s);
        Message mg = Message.obtain();
        mg.what=ModoContents.AUTH_SUCCESS;
        EventBus.getDefault().post(mg);
        finish();
    }

    @Override
    public void authFailed(String s) {
        // On failure the screen stays open with the entered values so the user can retry.
        showMessage(s);
    }
}
