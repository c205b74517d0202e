/*
 * Second find-password screen. Next opens the third step and left finishes only this one. Right
 * posts CLOSE_WINDOW, so this screen and every other registered SDK screen finish.
 */
package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoContents;

import org.greenrobot.eventbus.EventBus;

public class ModoFindPwdSecActivity extends ModoBasicActivity implements View.OnClickListener{

    private Button modo_next_btn;
    private ImageView modo_left_iv;
    private TextView modo_title_tv;
    private ImageView modo_right_iv;

    public static void open(Activity context){
        Intent intent = new Intent(context,ModoFindPwdSecActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so the inherited handler can finish this step on CLOSE_WINDOW; the inherited
        // onDestroy removes the registration.
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_find_pwd_sec);
        basicInit();
        modo_next_btn = findViewById(R.id.modo_next_btn);
        modo_next_btn.setOnClickListener(this);
        modo_title_tv = findViewById(R.id.modo_title_tv);
        modo_title_tv.setText(getString(R.string.modo_find_pwd));
        modo_left_iv = findViewById(R.id.modo_left_iv);
        modo_left_iv.setOnClickListener(this);

        modo_right_iv = findViewById(R.id.modo_right_iv);
        modo_right_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.modo_next_btn){
            // Opening the third step leaves this one underneath, so going back from the third
            // returns here.
            ModoFindPwdThirActivity.open(this);

        }else if(v.getId() == R.id.modo_right_iv){
            Message msg = Message.obtain();
            msg.what = ModoContents.CLOSE_WINDOW;
            EventBus.getDefault().post(msg);
        }else if(v.getId() == R.id.modo_left_iv){
            // Left finishes only this step and returns to whatever screen opened it.
            finish();
        }
    }
}
