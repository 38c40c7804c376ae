/*
 * Tracks a mall banner tap as an analytics event through the app instance; the tapped position is
 * ignored.
 */
package com.ixdatia.browser.page.mall

import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.youth.banner.listener.OnBannerListener

object BannerClickListener : OnBannerListener {
    override fun OnBannerClick(position: Int) {
        XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_MALL, UiStrings.LABEL_MALL_BANNER)
    }
}
