package com.ixdatia.browser.utils

import android.app.Activity

object StatusBarCallbacks {
    /** Runs block once the activity's window has been laid out, so the status bar is in place. */
    fun runOnStatusBarReady(activity: Activity, block: () -> Unit) {
        activity.window.decorView.post {
            if (!activity.isFinishing) block()
        }
    }
}
