/*
 * Opens the system installer for an apk at a file path, sharing the file through a FileProvider
 * content Uri.
 */
package cn.calnelor.baselibrary.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer.
 */
public class AppInstall {

    private final Context context;
    private final String path;

    public AppInstall(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // covers the file.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets it
        // open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
