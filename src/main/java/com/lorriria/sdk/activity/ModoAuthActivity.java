package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoContents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *认证提示
 */
public class ModoAuthActivity extends ModoBasicActivity implements View.OnClickListener {

    private Button modo_authen_later_btn;
    private Button modo_authen_on_btn;
    private ImageView modo_right_iv;
    private TextView tv_tip_title;
    private static final String TIPS_TITLE = "tips_Tiltle";
    /**
     * Static, so the callback from the latest open() call is the one notified.
     */
    private static ModoAuthCallback mModoAuthCallback;

    public static void open(Context context, String tipsTitle, ModoAuthCallback callback){
        mModoAuthCallback = callback;
        Intent intent = new Intent(context,ModoAuthActivity.class);
        intent.putExtra(TIPS_TITLE,tipsTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modo_activity_authen_tips);
        basicInit();
        // Registering enables both onEven and the inherited handler, which finishes this screen on
        // CLOSE_WINDOW.
        EventBus.getDefault().register(this);
        init();
    }

    private void init(){
        modo_authen_later_btn = findViewById(R.id.modo_authen_later_btn);
        modo_authen_later_btn.setOnClickListener(this);
        modo_authen_on_btn = findViewById(R.id.modo_authen_on_btn);
        modo_authen_on_btn.setOnClickListener(this);

        modo_right_iv = findViewById(R.id.modo_right_iv);
        modo_right_iv.setOnClickListener(this);

        tv_tip_title = findViewById(R.id.tv_tip_title);
        String tipsTitle = getIntent().getStringExtra(TIPS_TITLE);
        // A null or empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(tipsTitle)) {
        	tv_tip_title.setText(tipsTitle);
		}
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.modo_authen_later_btn){
            //稍后实名
            close();
            // close() posts CLOSE_WINDOW, which finishes this screen too; authFail is reported after
            // that.
            if(mModoAuthCallback != null){
                mModoAuthCallback.authFail();
            }
        }else if(v.getId() == R.id.modo_authen_on_btn){
            //现在实名
            ModoRealNameAuthenActivity.open(this);
        }else if(v.getId() == R.id.modo_right_iv){
            close();
            if(mModoAuthCallback != null){
                mModoAuthCallback.authFail();
            }
        }
    }

    /**
     * The screen stays open while real-name entry runs; only AUTH_SUCCESS reports authSuc and finishes
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEven(Message msg) {
        switch (msg.what) {
            // real-name authentication succeeded
            case ModoContents.AUTH_SUCCESS:
                if (mModoAuthCallback != null) {
                    mModoAuthCallback.authSuc();
                }
                finish();
                break;
        }
    }

    /**
     * authFail comes from the later and close buttons, authSuc from message AUTH_SUCCESS; a CLOSE_WINDOW
     * posted elsewhere finishes the screen with neither.
     */
    public interface ModoAuthCallback{
        void authFail();
        void authSuc();
    }
}
