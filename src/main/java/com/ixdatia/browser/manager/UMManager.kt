/*
 * Shows one local notification through the system NotificationManager, using a channel on API 26
 * and later. Each call builds the channel, content and tap action afresh. The notification id
 * comes from the title.
 */
package com.ixdatia.browser.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.ixdatia.browser.XsApp

/**
 * Local notifications (e.g. "N books have updates" from ShujiaManager).
 */
object UMManager {
    private const val CHANNEL_ID = "local_msg"

    /** Posts a notification that opens the app when tapped. */
    fun pushLocalMsg(title: String, text: String) {
        val app = XsApp.getInstance()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels only exist from API 26; registering the same channel ID again on later calls is
        // accepted by the platform.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, app.appName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val builder = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(app.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
        // The tap action is only attached when the package has a launch intent; otherwise the
        // notification still shows but opens nothing.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(app, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        // The id is the title's hash, so a new message with the same title replaces the earlier
        // one instead of stacking.
        nm.notify(title.hashCode(), builder.build())
    }
}
