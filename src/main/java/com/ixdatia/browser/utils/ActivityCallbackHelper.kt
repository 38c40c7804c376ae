package com.ixdatia.browser.utils

import android.app.Activity

object ActivityCallbackHelper {
    /** Runs block while the activity is still alive (not finishing or destroyed). */
    fun check(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) block()
    }
}
