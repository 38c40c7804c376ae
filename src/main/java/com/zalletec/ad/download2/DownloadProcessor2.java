/*
 * Downloads an APK through OkDownload into the app's external Downloads folder, installs it when
 * the task completes, and reports the file, or null on failure, to an optional listener.
 * downloadApk first checks Wi-Fi: without it the user is asked whether to use mobile data, and the
 * answer decides whether the task requires Wi-Fi. downloadApkCareWifi builds the task, attaches a
 * SimpleDownloadListener that drives a progress notification, and enqueues it.
 */
package com.zalletec.ad.download2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.zalletec.ad.util.ApkUtils;
import com.zalletec.ad.util.NetUtils;
import com.zalletec.ad.util.StringUtils;

import java.io.File;

/**
 * apk下载处理类
 */
public class DownloadProcessor2 {

    /**
     * Gets the downloaded file on success, and null for an empty URL, a missing storage folder, an
     * exception while asking, or a task that ended any other way.
     */
    public interface OnApkDownloadListener {

        void onFinish(File apk);
    }

    public static void downloadApk(Context context, String downloadUrl, OnApkDownloadListener listener) {
        if (TextUtils.isEmpty(downloadUrl)) {
            if (listener != null) {
                listener.onFinish(null);
            }
            return;
        }
        try {
            // The dialog needs a context that can show a window; if building or showing it throws,
            // the catch reports null. Answering 是 passes careWifi false so mobile data is allowed,
            // while 否 keeps the Wi-Fi requirement.
            if (!NetUtils.isWifiConnected(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("是否用数据流量下载？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApkCareWifi(context, downloadUrl, false, listener);
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApkCareWifi(context, downloadUrl, true, listener);
                            }
                        })
                        .create().show();
            } else {
                downloadApkCareWifi(context, downloadUrl, true, listener);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFinish(null);
            }
        }
    }

    /**
     * careWifi true builds the task with setWifiRequired, so it downloads only over Wi-Fi.
     */
    public static void downloadApkCareWifi(Context context, String downloadUrl, boolean careWifi, OnApkDownloadListener listener) {

        // Name is the URL's MD5 plus .apk, so repeated requests for one URL target the same file,
        // and with setPassIfAlreadyCompleted a finished file is not fetched again.
        String filename = StringUtils.md5(downloadUrl) + ".apk";

        File parentFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable; the listener then
        // gets null and no task is built.
        if (parentFile == null) {
            if (listener != null) {
                listener.onFinish(null);
            }
            return;
        }

        DownloadTask task = new DownloadTask.Builder(downloadUrl, parentFile)
                //设置连接数
                .setConnectionCount(4)
                //设置文件名
                .setFilename(filename)
                //设置回调间隔
                .setMinIntervalMillisCallbackProcess(100)
                //是否去掉已经下载完成的Task，这里设置为true
                .setPassIfAlreadyCompleted(true)
                //设置在主线程callback
                .setAutoCallbackToUIThread(true)
                //设置只在wifi情况下下载
                .setWifiRequired(careWifi)
                .build();

        SimpleDownloadListener simpleDownloadListener = new SimpleDownloadListener(context, task, downloadUrl, filename) {

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // super runs first so the notification shows its final state before installation
                // starts and the listener is told.
                super.taskEnd(task, cause, realCause, taskSpeed);
                if (cause == EndCause.COMPLETED) {
                    ApkUtils.installApk(context, task.getFile());
                    if (listener != null) {
                        listener.onFinish(task.getFile());
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish(null);
                    }
                }
            }
        };
        // Must precede enqueue, because taskStart and progress use the manager and builder set up
        // here.
        simpleDownloadListener.initNotification();
        task.enqueue(simpleDownloadListener);
    }
}
