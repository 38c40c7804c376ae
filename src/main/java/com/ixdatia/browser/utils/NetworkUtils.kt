/*
 * Reports whether the active network is connected; isAvailable gives the same answer.
 */
package com.ixdatia.browser.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        // A null context or a missing ConnectivityManager counts as offline.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    @JvmStatic
    fun isAvailable(context: Context?): Boolean = isConnected(context)
}
