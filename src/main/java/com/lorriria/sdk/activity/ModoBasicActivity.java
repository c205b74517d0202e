package com.lorriria.sdk.activity;

import android.app.Activity;
import android.os.Message;

import com.lorriria.sdk.common.CustomerCommon;
import com.lorriria.sdk.contents.ModoContents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for SDK screens; a subclass receives CLOSE_WINDOW only after it registers itself on EventBus,
 * and leaves EventBus when destroyed.
 */
public class ModoBasicActivity extends Activity {
    protected void basicInit(){
        new CustomerCommon(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message msg) {
        switch (msg.what) {
            // close all SDK activities
            case ModoContents.CLOSE_WINDOW:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes every registered SDK screen, this one included when registered.
     */
    protected void close(){
        Message msg = Message.obtain();
        msg.what = ModoContents.CLOSE_WINDOW;
        EventBus.getDefault().post(msg);
    }
}
