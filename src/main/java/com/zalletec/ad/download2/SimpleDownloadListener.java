/*
 * Mirrors one OkDownload task in a status-bar notification. initNotification creates the channel,
 * builder and tap action, and the task callbacks then update that same notification, keyed by the
 * task id, through start, progress and end. infoReady records the total size that progress uses as
 * the bar's maximum. On completion the text asks for a tap to install; on other ends it shows a
 * paused state with the last saved progress, and a tap broadcasts to NotificationReceiver to
 * resume.
 */
package com.zalletec.ad.download2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.zalletec.ad.R;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

/**
 * apk下载回调类
 */
public class SimpleDownloadListener extends DownloadListener4WithSpeed {

    private static final String TAG = "DownloadProcessor2";

    private Context context;

    private String downloadUrl;

    private String fileName;

    private String readableFileName;

    private DownloadTask task;

    private NotificationManager manager;

    private NotificationCompat.Builder builder;

    /**
     * Total bytes from infoReady, cast to int for setProgress; it stays 0 until infoReady has run.
     */
    private int totalLength;

    SimpleDownloadListener(Context context, DownloadTask task, String downloadUrl, String fileName) {
        // Keeps the application context, which the toasts and notifications below use while the
        // download runs.
        this.context = context.getApplicationContext();
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        // The readable name is used only in the notification title; the hashed fileName serves as
        // the channel id.
        this.readableFileName = URLUtil.guessFileName(downloadUrl, "apk下载", "application/vnd.android.package-archive");
        this.task = task;
    }

    public void initNotification() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the hashed file name, so each URL gets its own channel; creating a
        // channel that already exists does not replace it.
        String channelId = fileName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "zalletecDownload", NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                //设置该通知优先级
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle("下载" + this.readableFileName)
                .setContentText("下载中...")
                .setSmallIcon(R.drawable.zalletec_download_icon);
        //点击通知
        Intent intent = NotificationReceiver.newIntent(downloadUrl);
        // The request code is the task id, so each task keeps its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
        //状态栏提示
        builder.setTicker("正在下载应用...");
        //设置不可清除
        builder.setOngoing(true);
        //新消息后，进度消息条不能自动消失
        builder.setAutoCancel(false);
        builder.setContentText("正在下载应用...");
        // The bar is indeterminate until infoReady supplies the total size.
        builder.setProgress(0, 0, true);
        manager.notify(task.getId(), builder.build());
        Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                          @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        this.totalLength = (int) info.getTotalLength();
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
        builder.setContentText("速度: " + taskSpeed.speed());
        // Both values are in bytes, e.g. 5,242,880 of 10,485,760 shows a half-full bar.
        builder.setProgress(totalLength, (int) currentOffset, false);
        manager.notify(task.getId(), builder.build());
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                        @NonNull SpeedCalculator taskSpeed) {
        // Not ongoing lets the user dismiss the finished or paused notification; no auto-cancel
        // keeps it after a tap so it can be tapped again.
        builder.setOngoing(false);
        builder.setAutoCancel(false);
        if (cause == EndCause.COMPLETED) {
            // 1 of 1 fills the bar whatever the file size.
            builder.setProgress(1, 1, false);
            builder.setTicker("下载完成");
            builder.setContentText("点击安装");
        } else {
            // Another task already holds this URL or file, so only a toast is shown and the
            // notification text stays as it was.
            if (cause == EndCause.SAME_TASK_BUSY || cause == EndCause.FILE_BUSY) {
                Toast.makeText(context, "该文件已经在下载中", Toast.LENGTH_LONG).show();
            } else {
                //设置上次的下载进度
                BreakpointInfo breakpointInfo = task.getInfo();
                // getInfo is null when no breakpoint record exists; the bar then keeps its last
                // value.
                if (breakpointInfo != null) {
                    long totalLength = breakpointInfo.getTotalLength();
                    long offset = breakpointInfo.getTotalOffset();
                    // A zero total is skipped so the bar is never set with a maximum of 0.
                    if (totalLength > 0) {
                        builder.setProgress((int) totalLength, (int) offset, false);
                    }
                }
                builder.setTicker("网络不稳定，下载已暂停，点击继续下载");
                builder.setContentText("网络不稳定，下载已暂停，点击继续下载");
                Toast.makeText(context, "网络不稳定，下载已暂停，重试会继续下载", Toast.LENGTH_LONG).show();
            }
        }

        manager.notify(task.getId(), builder.build());

        //1秒后再次刷新通知
        Handler handler = new Handler(Looper.getMainLooper());
        // Re-posts the final state 1000 ms later on the main looper, so it is the last one shown
        // even if another notify for this id came in between.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                manager.notify(task.getId(), builder.build());
            }
        }, 1000);
    }

    /**
     * Per-block and per-connection events are not shown; the notification follows only task-level
     * progress.
     */
    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

    }
}
