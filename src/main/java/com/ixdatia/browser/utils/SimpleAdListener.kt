/*
 * Adapter for the ad SDK's native-express listener. Subclasses override only the callbacks they
 * need, and every callback other than onNoAD has an empty body.
 */
package com.ixdatia.browser.utils

import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

/**
 * A GDT native-express listener whose callbacks do nothing unless overridden; a failed load is
 * logged.
 */
open class SimpleAdListener : NativeExpressAD.NativeExpressADListener {
    override fun onNoAD(error: AdError?) {
        // The error is read null-safely: a null error logs "null null" after the prefix.
        AdLogger.e("GDT no ad: " + error?.errorCode + " " + error?.errorMsg)
    }

    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {}
    override fun onRenderFail(view: NativeExpressADView?) {}
    override fun onRenderSuccess(view: NativeExpressADView?) {}
    override fun onADExposure(view: NativeExpressADView?) {}
    override fun onADClicked(view: NativeExpressADView?) {}
    override fun onADClosed(view: NativeExpressADView?) {}
    override fun onADLeftApplication(view: NativeExpressADView?) {}
    override fun onADOpenOverlay(view: NativeExpressADView?) {}
    override fun onADCloseOverlay(view: NativeExpressADView?) {}
}
