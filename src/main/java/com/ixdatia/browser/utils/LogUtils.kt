/*
 * Writes messages to the Android log under the tag "LogUtils" at debug, error and warning levels,
 * logging a null message as the text "null".
 */
package com.ixdatia.browser.utils

import android.util.Log

object LogUtils {
    private const val TAG = "LogUtils"

    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }

    @JvmStatic
    fun warn(msg: String?) {
        Log.w(TAG, msg ?: "null")
    }
}

/** Logs this message as an error. */
fun String?.error() = LogUtils.e(this)
