package com.cylatec.ctfitpro.app.tool;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uris for files handed to other apps (camera, crop). From Android 7 a file:// Uri may not leave
 * the app, so a content Uri from the FileProvider "&lt;package&gt;.fileprovider" is used
 * (manifest provider, paths in res/xml/file_paths.xml).
 */
public class UriUtils {

    public static Uri fromFile(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
