/*
 * Adds a small icon to the activity's window manager as soon as it is constructed. Tapping the
 * icon opens the user center web page with the current app id, token and clid from ModoUtil.
 * resume and pause only toggle its visibility. onDestroy removes it once and passes null to
 * ModoUtil.setWindowUtil.
 */
package com.lorriria.sdk.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.activity.ModoUserCenterWebviewActivity;
import com.lorriria.sdk.contents.ModoUtil;

/**
 * 个人中心悬浮入口：游戏页面上的小图标，点击打开个人中心
 */
public class WindowUtil {

    private final Activity mActivity;
    private final WindowManager mWindowManager;
    private final ImageView mFloatView;
    /**
     * True from addView until removeView. It keeps visibility changes and removal off a view that
     * is no longer attached.
     */
    private boolean mIsAdded;

    public WindowUtil(Activity activity) {
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
        mFloatView = new ImageView(activity);
        mFloatView.setImageResource(R.mipmap.icon);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time, so it carries whatever token is current then.
                ModoUserCenterWebviewActivity.open(mActivity, ModoUtil.getBaseUrl() + "usercenter/to/page?appid=" + ModoUtil.getAppid()
                        + "&token=" + ModoUtil.getToken() + "&platform=Android&clid=" + ModoUtil.getClid() + "&version=v1.0.2&area=1");
            }
        });

        // An application-level window tied to this activity, sized to the icon and not focusable,
        // so key input keeps going to the activity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchored at the top-left corner with no offsets.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowManager.addView(mFloatView, params);
        mIsAdded = true;
    }

    //显示
    public void resume() {
        if (mIsAdded)
            mFloatView.setVisibility(View.VISIBLE);
    }

    //隐藏
    public void pause() {
        if (mIsAdded)
            mFloatView.setVisibility(View.GONE);
    }

    //移除
    public void onDestroy() {
        // removeView runs only while the icon is added, so a second onDestroy does not remove it
        // again. The ModoUtil call still runs each time.
        if (mIsAdded) {
            mWindowManager.removeView(mFloatView);
            mIsAdded = false;
        }
        ModoUtil.setWindowUtil(null);
    }
}
