/*
 * Last find-password screen, with only the title and two icons wired. Left finishes this step
 * alone. Right posts CLOSE_WINDOW, which finishes this step and the registered earlier steps
 * together.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoContents;

import org.greenrobot.eventbus.EventBus;

public class ModoFindPwdThirActivity extends ModoBasicActivity implements View.OnClickListener{

    private ImageView modo_left_iv;
    private TextView modo_title_tv;
    private ImageView modo_right_iv;

    public static void open(Context context){
        Intent intent = new Intent(context,ModoFindPwdThirActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited onDestroy removes this registration, so no matching unregister is needed
        // here.
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_find_pwd_thir);
        basicInit();
        init();
    }

    /**
     * Only the title and the two icons are bound here; unlike the earlier steps, no next action is
     * wired.
     */
    private void init(){
        modo_title_tv = findViewById(R.id.modo_title_tv);
        modo_title_tv.setText(getString(R.string.modo_find_pwd));
        modo_left_iv = findViewById(R.id.modo_left_iv);
        modo_left_iv.setOnClickListener(this);

        modo_right_iv = findViewById(R.id.modo_right_iv);
        modo_right_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modo_right_iv) {
            // Posting CLOSE_WINDOW finishes all three find-password steps, as each one registers on
            // EventBus.
            Message msg = Message.obtain();
            msg.what = ModoContents.CLOSE_WINDOW;
            EventBus.getDefault().post(msg);
        } else if (v.getId() == R.id.modo_left_iv) {
            // Left ends only this step and leaves the earlier ones in place.
            finish();
        }
    }
}
