/*
 * Every public method funnels into post, which drops empty text and runs the show step on the main
 * thread, either at once or by posting it there. singleToast is the only shared state. Only the
 * single forms read and replace it, so a plain toast never cancels one of them, nor is cancelled
 * by one.
 */
package com.ixdatia.browser.utils

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.ixdatia.browser.XsApp

/**
 * Toasts on the application context, posted to the main thread. The "single" forms cancel the
 * toast they showed before, so repeated taps show one toast; empty text shows nothing.
 */
object ToastUtils {
    /**
     * Bound to the main looper, so posted runnables run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read and written only inside the show runnable, which always runs on the main thread.
     */
    private var singleToast: Toast? = null

    private fun post(text: String?, duration: Int, single: Boolean) {
        if (TextUtils.isEmpty(text)) return
        val show = Runnable {
            // Cancelling before building the new toast means a quick second tap replaces the first
            // toast instead of queueing behind it.
            if (single) singleToast?.cancel()
            val toast = Toast.makeText(XsApp.getInstance(), text, duration)
            if (single) singleToast = toast
            toast.show()
        }
        // Toast.makeText needs a looper thread, so calls from other threads are posted rather than
        // run.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else handler.post(show)
    }

    @JvmStatic
    fun show(text: String?) = post(text, Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showShort(text: String?) = post(text, Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showToast(text: String?) = post(text, Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showError(text: String?) = post(text, Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showLong(text: String?) = post(text, Toast.LENGTH_LONG, false)

    @JvmStatic
    fun showLongToast(text: String?) = post(text, Toast.LENGTH_LONG, false)

    @JvmStatic
    fun showSingleToast(text: String?) = post(text, Toast.LENGTH_SHORT, true)

    @JvmStatic
    fun showSingleLongToast(text: String?) = post(text, Toast.LENGTH_LONG, true)

    /** Shown only in a debuggable build. */
    @JvmStatic
    fun showDebug(text: String?) {
        // Reads the debuggable flag from the installed application info at run time.
        if (XsApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            post(text, Toast.LENGTH_SHORT, false)
        }
    }
}
