// Stand-in for the umeng share/sign-in service (not served here): an image to share, given by URL.
// The Context may be null (ShareUtil builds one in a static field).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return "UMImage(" + mUrl + ")";
    }
}
