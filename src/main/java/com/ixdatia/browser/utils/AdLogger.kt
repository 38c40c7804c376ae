package com.ixdatia.browser.utils

import android.util.Log

/**
 * The app's log for start-up timing, lifecycle and ad events (tag "AdLogger").
 */
object AdLogger {
    private const val TAG = "AdLogger"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }

    @JvmStatic
    fun debug(msg: String?) = d(msg)

    @JvmStatic
    fun logError(msg: String?) = e(msg)
}
