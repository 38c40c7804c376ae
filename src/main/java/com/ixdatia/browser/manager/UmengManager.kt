package com.ixdatia.browser.manager

import android.app.Activity
import android.text.TextUtils
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.support.ShareSuccessEvent
import com.ixdatia.browser.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.greenrobot.eventbus.EventBus

/**
 * Umeng analytics: SDK set-up at process start, the app-start event and page timing; Umeng share.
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

    /** Third-party sign-in: asks the platform for the user's profile (uid, name, icon, gender). */
    fun fetchPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, listener)
    }

    /** Drops the platform authorisation kept by the SDK, so the next sign-in asks again. */
    fun clearAuth(activity: Activity, platform: SHARE_MEDIA) {
        UMShareAPI.get(activity).deleteOauth(activity, platform, null)
    }

    /**
     * Called once an account has signed in. The app pushes through JPush, whose alias
     * UserManager.userLogin replaces with the account's; Umeng holds no push alias to drop.
     */
    fun removeAlias() {
    }

    /** Shares a web page (url, title, description, thumbnail address) to one platform. */
    fun share(activity: Activity, platform: SHARE_MEDIA, url: String, title: String, des: String, img: String) {
        val web = UMWeb(url)
        web.setTitle(title)
        web.setDescription(des)
        if (!TextUtils.isEmpty(img)) web.setThumb(UMImage(activity, img))
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) {}

            override fun onResult(platform: SHARE_MEDIA) {
                ToastUtils.show("分享成功")
                EventBus.getDefault().post(ShareSuccessEvent())
            }

            override fun onError(platform: SHARE_MEDIA, t: Throwable?) = ToastUtils.show("分享失败")

            override fun onCancel(platform: SHARE_MEDIA) = ToastUtils.show("分享已取消")
        }).share()
    }
}
