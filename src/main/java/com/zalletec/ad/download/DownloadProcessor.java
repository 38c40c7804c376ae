/*
 * Hands an APK download to the system DownloadManager, limited to unmetered Wi-Fi, saving it into
 * the app's external Downloads folder with a notification that stays visible after completion. It
 * then asks DownloadStatusChecker for the status of the enqueued id and installs the file through
 * ApkUtils only if that status is already successful.
 */
package com.zalletec.ad.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalletec.ad.util.ApkUtils;

import java.io.File;

public class DownloadProcessor {

    public static boolean downloadApk(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        try {
            Uri source = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(source);
            request.allowScanningByMediaScanner();
            //限定在WIFI下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverMetered(false);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);    //在手机的通知栏可见
            // Name guessed by URLUtil.guessFileName from the URL and the APK MIME type; the same
            // target file is later passed to the installer.
            String name = URLUtil.guessFileName(downloadUrl, "apk下载", "application/vnd.android.package-archive");
            File target = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            request.setDestinationUri(Uri.fromFile(target));
            request.setDescription("下载完后请点击打开");
            request.setMimeType("application/vnd.android.package-archive"); //设置文件类型
            DownloadManager dmManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns the download id checked here; the method returns true whenever
            // enqueueing succeeded, whatever the status, and false for an empty URL or any
            // exception.
            int status = DownloadStatusChecker.checkStatus(dmManager, dmManager.enqueue(request));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                ApkUtils.installApk(context, target);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
