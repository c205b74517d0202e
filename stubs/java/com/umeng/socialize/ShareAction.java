// Stand-in for the umeng share/sign-in service (not served here; see README.md).
// open() reports onStart then onCancel for the first platform of the display list, unless the run
// or test chose another outcome with setOutcome(Outcome). Answers arrive on the main looper.
// Called members only, written from the SDK's callers.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private static final String TAG = "ShareAction(stand-in)";

    public enum Outcome {
        RESULT,
        ERROR,
        CANCEL
    }

    private static volatile Outcome sOutcome = Outcome.CANCEL;

    private final Activity mActivity;
    private UMImage mImage;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * The outcome every later open() reports; null means CANCEL.
     */
    public static void setOutcome(Outcome outcome) {
        sOutcome = outcome == null ? Outcome.CANCEL : outcome;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        final SHARE_MEDIA platform = mDisplayList.length > 0 ? mDisplayList[0] : null;
        final Outcome outcome = sOutcome;
        Log.i(TAG, "share " + mImage + " from " + mActivity + " to " + platform + ": " + outcome);
        if (mListener == null)
            return;
        final UMShareListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                switch (outcome) {
                    case RESULT:
                        listener.onResult(platform);
                        break;
                    case ERROR:
                        listener.onError(platform, new IllegalStateException("share to " + platform + " failed"));
                        break;
                    default:
                        listener.onCancel(platform);
                        break;
                }
            }
        });
    }
}
