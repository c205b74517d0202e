// Stand-in for the com.ss.android AppLog analytics SDK (not served by Maven Central), written for this
// build: onEventV3 is only logged (tag "AppLogNewUtils"); nothing is sent anywhere.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    private static final String TAG = "AppLogNewUtils";

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
    }
}
