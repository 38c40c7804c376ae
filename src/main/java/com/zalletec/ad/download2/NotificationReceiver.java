/*
 * Handles the broadcast sent when the download notification is tapped: it reads the URL back from
 * the intent and restarts the download with Wi-Fi required, installing the result through ApkUtils
 * when it finishes.
 */
package com.zalletec.ad.download2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalletec.ad.Zalletec;
import com.zalletec.ad.util.ApkUtils;

import java.io.File;

/**
 * 通知消息接受类
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static String TAG = NotificationReceiver.class.getSimpleName();

    private static String ACTION = "com.zalletec.action.HANDLE_NOTIFICATION";

    private static String PARAM_DOWNLOAD_URL = "PARAM_DOWNLOAD_URL";

    /**
     * setPackage limits delivery to the package named by Zalletec.pkgname; SimpleDownloadListener
     * wraps this intent in the notification's PendingIntent.
     */
    public static Intent newIntent(String downloadUrl) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(PARAM_DOWNLOAD_URL, downloadUrl);
        intent.setPackage(Zalletec.pkgname);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The application context is captured because onFinish runs after onReceive has
            // returned.
            final Application app = (Application) context.getApplicationContext();
            String url = intent.getStringExtra(PARAM_DOWNLOAD_URL);
            if (url == null) {
                return;
            }
            DownloadProcessor2.downloadApkCareWifi(context, url, true, new DownloadProcessor2.OnApkDownloadListener() {

                @Override
                public void onFinish(File apk) {
                    // apk is null when the download did not complete.
                    ApkUtils.installApk(app, apk);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
