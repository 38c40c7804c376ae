package com.ixdatia.browser.manager

import android.app.Activity
import android.app.Application
import com.ixdatia.browser.utils.SimpleAdListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.zalletec.ad.Zalletec
import java.util.LinkedList

/**
 * Ad SDK set-up and the pool of GDT native ads shown in the home lists.
 */
object AdManager {
    private const val ZALLETEC_APP_KEY = "YOUR_ZALLETEC_APP_KEY"
    private const val ZALLETEC_APP_SECRET = "YOUR_ZALLETEC_APP_SECRET"
    private const val GDT_APP_ID = "YOUR_GDT_APP_ID"
    private const val GDT_NATIVE_HOME_POS_ID = "YOUR_GDT_NATIVE_HOME_POS_ID"
    private const val NATIVE_HOME_COUNT = 5

    private val nativeHomeAds = LinkedList<NativeExpressADView>()

    fun initSdk(app: Application) {
        Zalletec.initOnApplicationCreate(app, false, ZALLETEC_APP_KEY, ZALLETEC_APP_SECRET)
    }

    /** Loads native ads for the home lists into the pool. */
    fun preLoadNativeHome(activity: Activity) {
        NativeExpressAD(activity, ADSize(-1, -2), GDT_APP_ID, GDT_NATIVE_HOME_POS_ID,
            object : SimpleAdListener() {
                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    if (list != null) nativeHomeAds.addAll(list)
                }
            }).loadAD(NATIVE_HOME_COUNT)
    }

    /** Takes one ad from the pool (null when it is empty) and refills the pool once it runs out. */
    fun popNativeHomeAd(activity: Activity): NativeExpressADView? {
        val ad = nativeHomeAds.poll()
        if (nativeHomeAds.isEmpty()) preLoadNativeHome(activity)
        return ad
    }

    fun getNativeHomeView(activity: Activity): NativeExpressADView? = popNativeHomeAd(activity)

    // Reader ad preloads chosen by ad slot 6's sdk_id (2 Luomi, 3 the new read ad, 4 Pangle feed).
    // No reader ad SDK is in this build (its stand-ins show no ad), so there is nothing to preload.
    fun preloadLMReadAd() {}

    fun preloadNewReadAd() {}

    fun preLoadFeed(activity: Activity) {}
}
