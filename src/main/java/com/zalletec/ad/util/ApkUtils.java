/*
 * Hands an APK file to the system installer through an ACTION_VIEW intent with the package-archive
 * MIME type. A null or missing file does nothing.
 */
package com.zalletec.ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtils {

    /**
     * 打开系统安装界面；Android 7.0 起通过 FileProvider（包名 + ".fileprovider"）提供文件
     */
    public static void installApk(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            return;
        }
        // NEW_TASK lets a non-activity context start the installer.
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Gives the installer read access to this content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
