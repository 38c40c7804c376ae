package com.ixdatia.browser.page.read.view.readview

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.manager.ThemeManager
import com.ixdatia.browser.page.read.view.ReadStateListener
import com.ixdatia.browser.page.read.view.ReadViewListener
import com.ixdatia.browser.page.read.view.pageloader.PageLoader

/**
 * The reader's page. PageLoader lays the chapters out and draws each page into a bitmap; this view
 * shows those bitmaps, turns pages on taps and swipes and reports to the screen through
 * ReadViewListener. PageLoader's ReadStateListener calls land here and are handed on.
 * Subclasses differ only in how a page turn is animated.
 */
abstract class BaseReadView(
    context: Activity,
    sourceStatus: Int,
    sourceId: Int,
    bookId: Int,
    chapters: List<BookCatalogs.BookCatalog>?,
    private val listener: ReadViewListener?
) : View(context), ReadStateListener {

    protected val loader = PageLoader(sourceId, bookId, chapters, this)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    private var turning = false
    private var released = false

    /** Swipes up/down instead of left/right turn the page. */
    protected open val vertical = false

    /** How long a page turn is animated; 0 shows the new page at once. */
    protected open val turnDuration = 300L

    /** The page being turned away while the turn animation runs. */
    private var leaving: Bitmap? = null
    private var forward = true
    private var progress = 1f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    private var speaking = false
    private var speakUntil = 0L
    private val speakTimeUp = Runnable { stopSpeaking() }

    init {
        loader.setDrawdrawDecor(true)
    }

    override fun onDraw(canvas: Canvas) {
        if (released) return
        val old = leaving
        if (old == null || progress >= 1f) {
            drawPage(canvas)
        } else {
            drawTurn(canvas, old, loader.curBitmap, progress, forward)
        }
        // The spoken sentence is underlined on PageLoader's io thread, so the page is redrawn
        // while speaking.
        if (speaking) postInvalidateDelayed(300)
    }

    protected open fun drawPage(canvas: Canvas) {
        canvas.drawBitmap(loader.curBitmap, 0f, 0f, null)
    }

    /**
     * Draws a turn from the old page to the new one; progress runs from 0 to 1.
     */
    protected open fun drawTurn(canvas: Canvas, old: Bitmap, new: Bitmap, progress: Float, forward: Boolean) {
        canvas.drawBitmap(new, 0f, 0f, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastY = event.y
                dragging = false
                onTouchDown()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (Math.abs(event.x - downX) > touchSlop || Math.abs(event.y - downY) > touchSlop)) {
                    dragging = true
                    listener?.onPageTouch()
                }
                if (dragging && !speaking) drag(lastY - event.y)
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) {
                    tap(event.x, event.y)
                } else if (!speaking) {
                    swipe(event.x - downX, event.y - downY)
                }
            }
        }
        return true
    }

    /** A finger moved dy up the page. */
    protected open fun drag(dy: Float) {
    }

    protected open fun swipe(dx: Float, dy: Float) {
        turnPage(if (vertical) dy < 0 else dx < 0)
    }

    /** How far down the current page is scrolled, for PageLoader's pay-panel buttons. */
    protected open val pageOffset: Float
        get() = 0f

    private fun tap(x: Float, y: Float) {
        if (speaking) {
            onClickWhileSpeaking()
            return
        }
        val area = loader.getTouchArea(0f, pageOffset, x, y)
        when {
            area == PageLoader.TOUCH_BUY_ONE_BTN -> onClickBuyOneChapter()
            area == PageLoader.TOUCH_BUY_MORE_BTN -> onClickBuySomeChapter()
            area == PageLoader.TOUCH_AUTO_BTN -> onClickAutoBuy()
            area == PageLoader.TOUCH_INSIDE -> Unit
            SettingManager.getInstance().isFullScreenEnable -> onClickWhileFullScreen()
            x > width / 3f && x < width * 2 / 3f && y > height / 3f && y < height * 2 / 3f -> onCenterClick()
            // The right third and the lower middle turn forward, the rest backward.
            else -> turnPage(x >= width * 2 / 3f || (x > width / 3f && y > height / 2f))
        }
    }

    /**
     * Moves PageLoader's cursor one page; on success the turn is animated and then runs.
     */
    protected fun turnPage(forward: Boolean, then: (() -> Unit)? = null) {
        if (turning || released) return
        turning = true
        listener?.onPageTouch()
        animator.end()
        loader.movePageCursor(forward) { result ->
            turning = false
            if (released) return@movePageCursor
            if (result == PageLoader.TURING_SUCC) {
                onFlip()
                if (turnDuration > 0) {
                    leaving = if (forward) loader.preBitmap else loader.nextBitmap
                    this.forward = forward
                    progress = 0f
                    animator.duration = turnDuration
                    animator.start()
                }
                invalidate()
                then?.invoke()
            } else {
                if (speaking) stopSpeaking()
                onTurnFailed(forward)
            }
        }
    }

    /** Reports 3 at the book's end, 2 at its start, else 1 (the chapter could not be had). */
    protected fun onTurnFailed(forward: Boolean) {
        val end = if (forward) PageLoader.TURING_FAIL_WHEN_REACH_END else PageLoader.TURING_FAIL_WHEN_REACH_START
        onLoadChapterFail(if (loader.checkFailResult() == end) end else PageLoader.TURING_FAIL_WHEN_NO_DATA)
    }

    fun nextPage() {
        turnPage(true)
    }

    fun prevPage() {
        turnPage(false)
    }

    /** A tap while the bars are hidden in full-screen paging reads on to the next page. */
    fun resumeReading() {
        nextPage()
    }

    /** Lays out chapter (1-based) and shows the page holding byte offset position[0]. */
    fun loadChapter(chapter: Int, position: IntArray) {
        onLoading()
        loader.init(chapter, position[0], { ok ->
            onLoadingFinish()
            if (!ok) onLoadChapterFail(PageLoader.TURING_FAIL_WHEN_NO_DATA)
            invalidate()
        }, SettingManager.getInstance().isFullScreenEnable)
    }

    /** position is {chapter, start, end}, as getReadPos returns it. */
    fun setPosition(position: IntArray) {
        loadChapter(position[0], intArrayOf(position[1], position[2]))
    }

    fun getReadPos(): IntArray = loader.position

    fun getHeadLine(): String = loader.headLineStr ?: ""

    /** Redraws the three page bitmaps with the current colours, background and battery. */
    fun refresh() {
        if (released) return
        loader.refreshedPreBitmap
        loader.refreshedCurBitmap
        loader.refreshedNextBitmap
        invalidate()
    }

    fun onResume() {
        refresh()
    }

    fun setTheme(theme: Int) {
        loader.setBgBitmap(ThemeManager.getThemeDrawable(theme, true))
        loader.initTheme()
        refresh()
    }

    fun setTextColor(textColor: Int, titleColor: Int) {
        loader.setTextColor(textColor, titleColor)
        refresh()
    }

    fun setFontSize(fontSizePx: Int) {
        SettingManager.getInstance().saveFontSize(fontSizePx)
        loader.reInit { invalidate() }
    }

    fun setLineSpace(ratio: Float) {
        PrefsManager.setLineSpaceRatio(ratio)
        loader.reInit { invalidate() }
    }

    fun setBattery(battery: Int) {
        loader.setBattery(battery)
        refresh()
    }

    fun release() {
        stopSpeaking()
        released = true
        animator.cancel()
        loader.stopSpeakingAndDestory()
        loader.recycle()
    }

    /** Reads the current page aloud, then turns and reads on until stopped. */
    fun speak() {
        startSpeaking()
    }

    /** Reads the current page from its start; a paused or running speech is ended first. */
    fun startSpeaking() {
        speaking = true
        loader.stopSpeak()
        loader.speak { finished ->
            if (!finished) {
                speaking = false
            } else if (speaking) {
                turnPage(true) { if (speaking) startSpeaking() }
            }
        }
        invalidate()
    }

    fun pauseSpeaking() {
        loader.pauseSpeaking()
    }

    fun resumeSpeaking() {
        loader.resumeSpeaking()
    }

    fun stopSpeaking() {
        speaking = false
        removeCallbacks(speakTimeUp)
        speakUntil = 0L
        loader.stopSpeak()
        refresh()
    }

    fun isSpeaking(): Boolean = speaking

    /** Stops speaking after minute minutes; -1 clears the timer. */
    fun setSpeakTimer(minute: Int) {
        removeCallbacks(speakTimeUp)
        speakUntil = 0L
        if (minute > 0) {
            speakUntil = SystemClock.uptimeMillis() + minute * 60000L
            postDelayed(speakTimeUp, minute * 60000L)
        }
    }

    /** Minutes left on the speak timer, -1 when none is set. */
    fun getLeftSpeakingTime(): Int {
        if (speakUntil == 0L) return -1
        return ((speakUntil - SystemClock.uptimeMillis() + 59999) / 60000).toInt()
    }

    // PageLoader's ReadStateListener, handed on to the screen on the main thread.

    override fun onChapterChanged(chapter: Int) {
        post { listener?.onChapterChanged(chapter) }
    }

    override fun onLoadChapterFail(rest: Int) {
        listener?.onLoadStatus(rest)
    }

    override fun onLoading() {
        listener?.onLoadingStart()
    }

    override fun onLoadingFinish() {
        listener?.onLoadingFinish()
    }

    override fun onFlip() {
        listener?.onPageTurn()
    }

    override fun onShowLastPage() {
    }

    override fun onTouchDown() {
        listener?.onProfitTouch()
    }

    override fun onCenterClick() {
        listener?.onMenuAreaClick()
    }

    override fun onClickAutoBuy() {
        listener?.onAutoBuyClick()
    }

    override fun onClickBuyOneChapter() {
        listener?.onBuyClick()
    }

    override fun onClickBuySomeChapter() {
        listener?.onBuyClick()
    }

    override fun onClickWhileFullScreen() {
        listener?.onTapArea()
    }

    override fun onClickWhileSpeaking() {
        listener?.onSpeakClick()
    }
}
