package com.ixdatia.browser.page.read.view

import android.graphics.RectF
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hz.yl.b.HhInfo
import com.zalletec.ad.model.ZalletecAd

/**
 * What the read views report to the reader screen. BaseReadView calls these on the main thread.
 */
interface ReadViewListener {

    fun onProfitTouch()

    fun onLoadingStart()

    fun onLoadingFinish()

    fun onMenuAreaClick()

    fun onPageTouch()

    fun onChapterChanged(index: Int)

    fun onPageTurn()

    fun onTapArea()

    fun onSpeakClick()

    fun onAdClick()

    /**
     * @param mode 1 load failed, 2 no previous page, 3 no next page
     */
    fun onLoadStatus(mode: Int)

    fun onBuyClick()

    fun onAutoBuyClick()

    fun onZalletecAdShow(zalletec: ZalletecAd?)

    fun onZalletecAdClick(zalletec: ZalletecAd?)

    fun onHhAdShow(hhinfo: HhInfo?)

    fun onHhAdClick(hhinfo: HhInfo?)

    fun onTTAdClick(ttFeedAd: TTFeedAd?, rectF: RectF?)

    fun onTTAdShow(ttFeedAd: TTFeedAd?)
}
