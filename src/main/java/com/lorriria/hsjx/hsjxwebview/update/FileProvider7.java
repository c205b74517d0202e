/*
 * Builds a Uri other apps can open for a file. From Android 7.0 it uses FileProvider with the
 * authority packageName + ".fileprovider", for example "com.x.fileprovider"; before that it uses a
 * file Uri.
 */
package com.lorriria.hsjx.hsjxwebview.update;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Android 7.0 起文件要通过 FileProvider 共享，之前用 file Uri
 */
public class FileProvider7 {
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
