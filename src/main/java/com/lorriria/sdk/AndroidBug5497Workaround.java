/*
 * Watches layout changes of the content view's first child and resizes it to the visible frame
 * height when the keyboard covers more than a quarter of the root view. Otherwise it restores the
 * full root height.
 */
package com.lorriria.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面弹出软键盘时，把内容区域缩到可见区域，输入框不被键盘挡住
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout always runs the resize logic.
     */
    private int mUsableHeightPrevious;

    /**
     * 在 setContentView 之后调用
     */
    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Does nothing when the content view has no child yet, which is why it must come after
        // setContentView.
        if (content != null && content.getChildCount() > 0)
            new AndroidBug5497Workaround(content.getChildAt(0));
    }

    private AndroidBug5497Workaround(View childOfContent) {
        mChildOfContent = childOfContent;
        // The registered listener keeps this instance reachable, so callers need no reference.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Skips the work when the visible height has not changed since the last resize.
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // With a root of 2000 and 1200 visible, the difference is 800, which is over 500, so
            // the height becomes 1200. With 1900 visible the difference is 100, so the height goes
            // back to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //键盘弹出
                mChildOfContent.getLayoutParams().height = usableHeightSansKeyboard - heightDifference;
            } else {
                //键盘收起
                mChildOfContent.getLayoutParams().height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Stored only after a resize, so an unchanged frame does not trigger another layout.
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 可见区域的高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible frame's top edge is subtracted, so system bars above the window are
        // excluded.
        return r.bottom - r.top;
    }
}
