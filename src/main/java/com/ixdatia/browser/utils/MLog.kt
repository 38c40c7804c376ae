/*
 * Writes error messages under the tag "MLog", logging null as "null".
 */
package com.ixdatia.browser.utils

import android.util.Log

object MLog {
    @JvmStatic
    fun e(msg: String?) {
        Log.e("MLog", msg ?: "null")
    }
}
