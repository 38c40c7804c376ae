package com.ixdatia.browser.manager

import android.app.Activity
import com.ixdatia.browser.XsApp
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng analytics: SDK set-up at process start, the app-start event and page timing.
 */
object UmengManager {
    private const val APP_KEY = "YOUR_UMENG_APP_KEY"

    private var started = false

    fun initOnAppCreate(mainProcess: Boolean) {
        val app = XsApp.getInstance()
        UMConfigure.preInit(app, APP_KEY, app.channel)
        if (mainProcess) {
            UMConfigure.init(app, APP_KEY, app.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        }
    }

    /** Sends the app-start event once per process (BaseActivity calls it on every screen). */
    fun notifyAppStart() {
        if (started) return
        started = true
        val app = XsApp.getInstance()
        MobclickAgent.onEvent(app, "app_start", app.channel)
    }

    fun onActivityResume(activity: Activity, pageName: String?) {
        MobclickAgent.onPageStart(pageName ?: activity.javaClass.simpleName)
    }

    fun onActivityPause(activity: Activity, pageName: String?) {
        MobclickAgent.onPageEnd(pageName ?: activity.javaClass.simpleName)
    }
}
