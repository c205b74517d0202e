/*
 * First of three find-password screens. The next button opens the second step and the left icon
 * finishes only this step. The right icon posts CLOSE_WINDOW, so every registered SDK screen
 * finishes, this one included. Registration happens in onCreate, and the inherited onDestroy
 * unregisters.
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

public class ModoFindPwdFirActivity extends ModoBasicActivity implements View.OnClickListener{

    private Button modo_next_btn;
    private ImageView modo_left_iv;
    private TextView modo_title_tv;
    private ImageView modo_right_iv;

    /**
     * Takes an Activity, so the started screen joins the caller's task without needing a new-task
     * flag.
     */
    public static void open(Activity context){
        Intent intent = new Intent(context,ModoFindPwdFirActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets the inherited handler finish this screen when any step posts CLOSE_WINDOW.
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_find_pwd_fir);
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
            // This step stays open beneath the second one, so going back returns here.
            ModoFindPwdSecActivity.open(this);

        }else if(v.getId() == R.id.modo_right_iv){
            // This is the same message the inherited close() posts. The second and third steps
            // register too, so they finish along with this one.
            Message msg = Message.obtain();
            msg.what = ModoContents.CLOSE_WINDOW;
            EventBus.getDefault().post(msg);
        }else if(v.getId() == R.id.modo_left_iv){
            finish();
        }
    }
}
