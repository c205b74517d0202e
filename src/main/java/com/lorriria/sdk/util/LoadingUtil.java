/*
 * Shows or hides the progress bar with id modo_loading_pb, looked up in a given view or activity;
 * if the layout has no such bar, the call does nothing.
 */
package com.lorriria.sdk.util;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.lorriria.sdk.R;

public class LoadingUtil {

    public static void showLoading(View rootView) {
        ProgressBar progressBar = rootView.findViewById(R.id.modo_loading_pb);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public static void showLoading(Activity activity) {
        ProgressBar progressBar = activity.findViewById(R.id.modo_loading_pb);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public static void dismiss(Activity activity) {
        ProgressBar progressBar = activity.findViewById(R.id.modo_loading_pb);
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
