/*
 * Prompt screen with two buttons: modo_binding_btn opens ModoRealNameAuthenActivity and
 * modo_play_btn closes this screen. It registers itself with the default EventBus after basicInit
 * and before its buttons are wired.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorriria.sdk.R;

import org.greenrobot.eventbus.EventBus;

public class ModoWarmPromptActivity extends ModoBasicActivity implements View.OnClickListener{

    private Button modo_binding_btn;
    private Button modo_play_btn;


    public static void open(Context context) {
        Intent intent = new Intent(context, ModoWarmPromptActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modo_activity_warm);
        basicInit();
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        modo_binding_btn = findViewById(R.id.modo_binding_btn);
        modo_binding_btn.setOnClickListener(this);
        modo_play_btn = findViewById(R.id.modo_play_btn);
        modo_play_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.modo_binding_btn){
            // The prompt is not finished here, so backing out of the authentication screen returns
            // to it.
            ModoRealNameAuthenActivity.open(this);
        }else if(v.getId() == R.id.modo_play_btn){
            finish();
        }
    }
}
