/*
 * Shows one anti-addiction tip picked by index. open() puts the index in the launch Intent,
 * onCreate binds the views, and setData() reads that tip's text from ModoUtil's anti list. Both
 * the button and the close icon post CLOSE_WINDOW and then finish this screen.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.ModoUtil;

public class ModoAntiAddictionActivity extends ModoBasicActivity implements View.OnClickListener{

	private static String TIPS_ORDER = "tips_order";
	private TextView tv_anti_addiction_tips;
    
    /**
     * A tipsOrder of -1 leaves the layout's default text, because setData treats -1 as no tip. A
     * missing extra also reads back as -1.
     */
    public static void open(Context context,Integer tipsOrder){
        Intent intent = new Intent(context,ModoAntiAddictionActivity.class);
        intent.putExtra(TIPS_ORDER,tipsOrder);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modo_activity_anti_addiction);
        init();
        
        setData();
    }

    private void init() {
    	tv_anti_addiction_tips = findViewById(R.id.tv_anti_addiction_tips);
        findViewById(R.id.modo_anti_btn).setOnClickListener(this);
        findViewById(R.id.modo_right_iv).setOnClickListener(this);
    }
    
    private void setData() {
    	int tipsOrder = getIntent().getIntExtra(TIPS_ORDER, -1);
    	if (tipsOrder != -1 && ModoUtil.getAntiList() != null && ModoUtil.getAntiList().get(tipsOrder) != null) {
    		tv_anti_addiction_tips.setText(ModoUtil.getAntiList().get(tipsOrder).tipsDesc);
    	}
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modo_anti_btn) {
            // This screen never registers on EventBus, so close() only finishes the other
            // registered SDK screens; finish() is what ends this one.
            close();
            finish();
        } else if (v.getId() == R.id.modo_right_iv) {
            //关闭
            close();
            finish();
        }
    }
}
