/*
 * Callbacks through which the reading view reports chapter changes, loading state, page flips,
 * touches, purchase clicks and clicks during full screen or speech.
 */
package com.ixdatia.browser.page.read.view

interface ReadStateListener {

    fun onChapterChanged(chapter: Int)

    fun onLoadChapterFail(rest: Int)

    fun onLoading()

    fun onLoadingFinish()

    fun onFlip()

    fun onShowLastPage()

    fun onTouchDown()

    fun onCenterClick()

    fun onClickAutoBuy()

    fun onClickBuyOneChapter()

    fun onClickBuySomeChapter()

    fun onClickWhileFullScreen()

    fun onClickWhileSpeaking()
}
