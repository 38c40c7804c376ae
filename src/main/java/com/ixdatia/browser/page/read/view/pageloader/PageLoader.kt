/*
 * Splits chapter text into screen-sized pages and keeps previous, current and next chapters
 * buffered, along with three full-screen bitmaps (PageX slots) for the pages around the reading
 * cursor. init loads a chapter on an IO thread and finds the page that contains a saved position.
 * movePageCursor moves within a chapter or across chapters, rotates the slots and saves progress.
 * prepareChapter reads the cached file or fetches the chapter from BookApi, and pagination turns
 * the text into Line and Page records that the draw methods render with background, header/footer,
 * pay panel and a read-aloud underline. Work that touches the buffers and slots runs inside
 * synchronized(this) blocks on Rx IO threads, and init must run before any page is moved.
 */
package com.ixdatia.browser.page.read.view.pageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizeBag
import com.baidu.tts.client.SpeechSynthesizerListener
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.ChapterWrapper
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.manager.FontManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.page.read.view.ReadStateListener
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.BDSpeakUtil
import com.ixdatia.browser.utils.FileUtils
import com.ixdatia.browser.utils.ScreenUtils
import com.ixdatia.browser.utils.StringUtils

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.jvm.JvmField
import kotlin.jvm.Synchronized

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * souceId is passed to every BookApi call. bookId keys the cache files and the saved progress.
 * Chapter ids are 1-based and index mChaptersList at id - 1. listener receives the chapter-changed
 * and last-page events from movePageCursor.
 */
class PageLoader(var souceId: Int, var bookId: Int, private var mChaptersList: List<BookCatalogs.BookCatalog>?, internal var listener: ReadStateListener?) {
    private val TAG = "PageLoader"
    companion object {
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class TuringResult

        /**
         * Results that movePageCursor hands to its callback. TURING_SUCC means the cursor moved.
         * The REACH_START and REACH_END codes mean the first or last chapter of the catalog was
         * hit. NO_DATA covers every other failure, including a chapter that yielded no pages.
         */
        @JvmField
        val TURING_SUCC = 0

        @JvmField
        var TURING_FAIL_WHEN_NO_DATA = 1
        @JvmField
        var TURING_FAIL_WHEN_REACH_START = 2
        @JvmField
        var TURING_FAIL_WHEN_REACH_END = 3

        /**
         * Codes returned by getTouchArea. TOUCH_INSIDE means the pay panel was hit outside its
         * three controls.
         */
        @JvmField
        val TOUCH_OUTSIDE: Int = 0
        @JvmField
        var TOUCH_INSIDE: Int = 1
        @JvmField
        var TOUCH_BUY_ONE_BTN: Int = 2
        @JvmField
        var TOUCH_BUY_MORE_BTN: Int = 3
        @JvmField
        var TOUCH_AUTO_BTN: Int = 4
    }

    /**
     * Screen size is read once at construction. Every PageX bitmap and the background rectangle
     * use it, so a later size change is not picked up.
     */
    private val mWidth: Int
    private val mHeight: Int
    /**
     * Set by init as mContentHeight / (mFontSize + mLineSpace) using integer division. For
     * example, 1740 / (48 + 24) gives 24 lines per page.
     */
    private var mPageLineCount: Int = 0
    private var mContentFullScreen: Boolean = false
    private var mFontSize: Int = 0
    private val marginWidth: Int
    private val marginHeight: Int
    private var mDecorFontSize: Int = 0
    private var mContentHeight: Int = 0
    private var mContentWidth: Int = 0
    private var mLineSpace: Int = 0
    /**
     * The beginPos of the current page, which is a UTF-8 byte offset into the formatted chapter.
     * It is updated after every successful move and reused by reInit to land on the same page
     * again.
     */
    internal var mCurBytePos: Int = 0
    var mCurChapterId = 1

    private val mScreenRectF: Rect
    private var mTopRect: Rect
    private var mBottomRect: Rect
    /**
     * Used only until setBattery supplies a real level.
     */
    private var battery: Int = 40
    private var batteryBitmap: Bitmap? = null
    private val dateFormat: SimpleDateFormat

    private var mPaint: Paint //阅读Page画笔
    private var mDecorPaint: TextPaint //页眉页脚paint

    init {
        mWidth = ScreenUtils.getScreenWidth()
        mHeight = ScreenUtils.getScreenHeight()

        marginWidth = ScreenUtils.dpToPxInt(20f)
        marginHeight = ScreenUtils.dpToPxInt(14f)

        mScreenRectF = Rect(0, 0, mWidth, mHeight)

        dateFormat = SimpleDateFormat("HH:mm")

        mTopRect = Rect(0, 0, 0, 0)
        mBottomRect = Rect(0, 0, 0, 0)

        mPaint = Paint()
        mDecorPaint = TextPaint()
    }

    /**
     * Chapter buffers around the reader. movePageCursor shifts them one place on a chapter change,
     * and pickPrePage/pickNextPage fall back to them at chapter edges. init replaces only
     * mCurChapter.
     */
    internal var mPreChapter: ChapterBuf? = null //左边那页缓存
    internal var mCurChapter: ChapterBuf? = null //当前缓存
    internal var mNextChapter: ChapterBuf? = null //右边那页缓存
    /**
     * The valid chapter-id range is 1..catalog size. maxChapter is fixed when the loader is built,
     * so prepareChapter, preload and movePageCursor ignore catalog entries added later.
     */
    private var minChapter: Int = 1
    private var maxChapter: Int = mChaptersList?.size ?: 0

    /**
     * Each slot owns its own full-screen bitmap. loadPages swaps these objects instead of copying
     * pixels, so a neighbour page that is already rendered becomes the current page with no
     * redraw.
     */
    private var mPrePage: PageX = PageX()
    internal var mCurPage: PageX = PageX()
    private var mNextPage: PageX = PageX()
    private var mBookPageBg: Bitmap? = null

    /**
     * The pay panel spans the content width, and its height is 0.7 of that width. For a 1000px
     * panel the height is 700px. init anchors its bottom edge to the top of the footer band.
     */
    private val mNeedPayInfoWidth: Int = mWidth - marginWidth * 2
    private val mNeedPayInfoHeight: Float = mNeedPayInfoWidth * 0.7f
    private val mNeedPayInfoPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val mNeedPayInfoTextPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var mNeedPayInfoRectF: RectF = RectF(0f, 0f, 0f, 0f)
    /**
     * These are resource colours at construction. drawNeedPayInfo later overwrites the panel and
     * button background values with fixed day or night values on every draw.
     */
    private var mNeedPayInfoBg: Int = ResourcesCompat.getColor(XsApp.getInstance().resources, R.color.needPayInfoBg, XsApp.getInstance().theme)
    private var mNeedPayBtnBg: Int = ResourcesCompat.getColor(XsApp.getInstance().resources, R.color.needPayInfoBtnBg, XsApp.getInstance().theme)
    private var mNeedPayGrayColor: Int = ResourcesCompat.getColor(XsApp.getInstance().resources, R.color.common_h3, XsApp.getInstance().theme)
    private var mNeedPayGoldColor: Int = 0xFFFF8547.toInt()
    private var mNeedPayBrownColor: Int = ResourcesCompat.getColor(XsApp.getInstance().resources, R.color.needPayInfoBrown, XsApp.getInstance().theme)
    private val mNeedPayInfoRadius: Float = ScreenUtils.dpToPx(2f).toFloat()
    /**
     * Filled by drawNeedPayInfo and read by getTouchArea. They keep the geometry of the most
     * recent pay-panel draw and stay empty until a pay page has been rendered.
     */
    private val mBuyOneTouchRectf: RectF = RectF()
    private val mBuyMoreTouchRectf: RectF = RectF()
    private val mAutoBuyTouchRectf: RectF = RectF()
    private val mTextSize16: Float = ScreenUtils.dpToPx(16f).toFloat()
    private val mTextSize14: Float = ScreenUtils.dpToPx(14f).toFloat()
    private val mTextSize12: Float = ScreenUtils.dpToPx(12f).toFloat()
    private val mNeedPayMarginVertival: Float = ScreenUtils.dpToPx(16f).toFloat()
    private val mNeedPayMarginHorizontal: Float = ScreenUtils.dpToPx(20f).toFloat()

    /**
     * The flag is read by PageX.loadPage. Only pages drawn after the change show or hide the
     * header/footer, and bitmaps already in the slots keep their old look.
     */
    fun setDrawdrawDecor(drawDecor: Boolean) {
        this.drawDecor = drawDecor
    }

    private var drawDecor = false


    /**
     * Recolours the existing paints from the night-mode or custom-colour setting. Already rendered
     * bitmaps change only after a refreshed* getter or reloadCurrentPage redraws them.
     */
    fun initTheme() {
        if (PrefsManager.isNightModel()) {
            mPaint.color = ContextCompat.getColor(XsApp.getInstance(), R.color.chapter_content_night)
            mDecorPaint.color = ContextCompat.getColor(XsApp.getInstance(), R.color.chapter_title_night)
        } else {
            mPaint.color = SettingManager.getInstance().readFontCostomColor
            mDecorPaint.color = SettingManager.getInstance().readFontCostomColor
        }
    }

    /**
     * Re-runs init on the current chapter at the saved byte position, keeping the current
     * full-screen mode. With no chapter loaded, the callback gets false at once and nothing is
     * rebuilt.
     */
    fun reInit(cb: ((Boolean) -> Unit)?) {
        mCurChapter?.also {
            init(it.chapter, mCurBytePos, cb, mContentFullScreen, true)
        } ?: cb?.invoke(false)
    }

    /**
     * Recomputes the layout from the settings, recreates the paints and then loads the chapter on
     * an IO thread. Pagination measures text with mPaint, so the paints must be rebuilt before
     * prepareChapter runs. The callback is driven by InitSubscriber together with reInit and
     * startPos.
     */
    fun init(chapter: Int, startPos: Int, cb: ((Boolean) -> Unit)?, contentFullScreen: Boolean = false, reInit: Boolean = false) {
        // Clearing the slot pages makes the following loadPage calls draw afresh instead of
        // matching stale pages.
        mPrePage.reset()
        mCurPage.reset()
        mNextPage.reset()

        mContentFullScreen = contentFullScreen

        mFontSize = SettingManager.getInstance().readFontSize

        mLineSpace = (mFontSize * PrefsManager.getLineSpaceRatio()).toInt()

        mDecorFontSize = ScreenUtils.dpToPxInt(16f)

        // Full-screen mode keeps one margin and one decor line; otherwise two of each are
        // reserved. For example, with height 1920, margin 42 and decor 48, normal mode gives 1920
        // - 84 - 96 = 1740.
        mContentHeight = if (mContentFullScreen) mHeight - marginHeight - mDecorFontSize else mHeight - marginHeight * 2 - mDecorFontSize * 2
        mContentWidth = mWidth - marginWidth * 2

        mPageLineCount = mContentHeight / (mFontSize + mLineSpace)

        // These bands cover the header and footer. drawDecor repaints the background into them,
        // and the pay panel sits directly above the footer band.
        mTopRect = Rect(0, 0, mWidth, marginHeight + mLineSpace + mDecorFontSize)
        mBottomRect = Rect(0, mHeight - marginHeight - mLineSpace - mDecorFontSize, mWidth, mHeight)
        mNeedPayInfoRectF = RectF((mWidth - mNeedPayInfoWidth) * 0.5f, mBottomRect.top - mNeedPayInfoHeight,
                (mWidth + mNeedPayInfoWidth) * 0.5f, mBottomRect.top.toFloat())

        // Fresh paints replace any size or typeface set earlier, so the colour and typeface steps
        // below must follow.
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = mFontSize.toFloat()
            style = Paint.Style.FILL
            strokeWidth = 3f
        }

        mDecorPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = mDecorFontSize.toFloat()
        }
        if (PrefsManager.isNightModel()) {
            mPaint.color = ContextCompat.getColor(XsApp.getInstance(), R.color.chapter_content_night)
            mDecorPaint.color = ContextCompat.getColor(XsApp.getInstance(), R.color.chapter_title_night)
        } else {
            mPaint.color = SettingManager.getInstance().readFontCostomColor
            mDecorPaint.color = SettingManager.getInstance().readFontCostomColor
        }

        // The typeface is applied to whichever paint objects exist when FontManager delivers it.
        FontManager.loadFont(FontManager.getCurrentFont()) {
            mPaint.typeface = it
            mDecorPaint.typeface = it
        }

        mCurChapterId = chapter

        // Runs under the loader lock so it cannot interleave with movePageCursor. The loop picks
        // the page whose [beginPos, endPos] byte range contains startPos and draws it with its
        // neighbours. If no page matches, the slots keep null pages and their bitmaps are not
        // redrawn.
        Observable.just(null).map { synchronized(this@PageLoader) {
            mCurChapter = prepareChapter(mCurChapterId)
            mCurChapter?.run {
                for (i in 0 until pageSize()) {
                    val page = getPage(i)
                    val b = page?.beginPos ?: 0
                    val e = page?.endPos ?: 0
                    if (b <= startPos && e >= startPos) {
                        mCurPage.loadPage(page)
                        mPrePage.loadPage(pickPrePage(i))
                        mNextPage.loadPage(pickNextPage(i))
                    }
                }
            }
        } }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(InitSubscriber(this, cb, reInit, startPos))
    }

    /**
     * These return the slot bitmaps as they are, with no redraw. The refreshed* variants redraw
     * first.
     */
    val curBitmap: Bitmap
        get() = mCurPage.bitmap

    val preBitmap: Bitmap
        get() = mPrePage.bitmap

    val nextBitmap: Bitmap
        get() = mNextPage.bitmap

    /**
     * Derived from the current slot index. At a chapter edge they reach into mPreChapter's last
     * page or mNextChapter's first page.
     */
    val prePage: Page?
        get() = pickPrePage(mCurPage.pageId)

    val curPage: Page?
        get() = pickCurrentPage(mCurPage.pageId)

    val nextPage: Page?
        get() = pickNextPage(mCurPage.pageId)

    fun hasPrePage(): Boolean {
        return prePage != null
    }

    fun hasCurPage(): Boolean {
        return curPage != null
    }

    fun hasNextPage(): Boolean {
        return nextPage != null
    }


    /**
     * Redraws the slot's page with the current paints, flags and speech range, then returns the
     * same bitmap object.
     */
    val refreshedCurBitmap: Bitmap
        get() {
            mCurPage.reloadPage()
            return mCurPage.bitmap
        }

    val refreshedPreBitmap: Bitmap
        get() {
            mPrePage.reloadPage()
            return mPrePage.bitmap
        }

    val refreshedNextBitmap: Bitmap
        get() {
            mNextPage.reloadPage()
            return mNextPage.bitmap
        }

    fun setTextColor(textColor: Int, titleColor: Int) {
        mPaint.color = textColor
        mDecorPaint.color = titleColor
    }

    /**
     * Frees the background, the battery bitmap and all three slot bitmaps. The slots keep their
     * recycled bitmaps, so the loader cannot draw pages again afterwards.
     */
    fun recycle() {
        mBookPageBg?.takeIf { !it.isRecycled }?.also {
            it.recycle()
            mBookPageBg = null
        }
        batteryBitmap?.takeIf { !it.isRecycled }?.also {
            it.recycle()
            batteryBitmap = null
        }
        mPrePage.bitmap.takeIf { !it.isRecycled }?.apply { recycle() }
        mCurPage.bitmap.takeIf { !it.isRecycled }?.apply { recycle() }
        mNextPage.bitmap.takeIf { !it.isRecycled }?.apply { recycle() }
    }

    /**
     * Renders a ProgressBar offscreen at 26x14 dp into a bitmap that drawDecor places in the
     * footer. Reading themes below 4 use the day drawable. Pages already drawn show the new level
     * only after a redraw.
     */
    fun setBattery(battery: Int) {
        this.battery = battery
        val batteryView = LayoutInflater.from(XsApp.getInstance()).inflate(R.layout.layout_battery_progress, null) as ProgressBar
        batteryView.progressDrawable = ContextCompat.getDrawable(XsApp.getInstance(), if (SettingManager.getInstance().readTheme < 4) R.drawable.seekbar_battery_bg else R.drawable.seekbar_battery_night_bg)
        batteryView.progress = battery
        batteryView.isDrawingCacheEnabled = true
        batteryView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(26f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(14f), View.MeasureSpec.EXACTLY))
        batteryView.layout(0, 0, batteryView.measuredWidth, batteryView.measuredHeight)
        batteryView.buildDrawingCache()
        batteryBitmap = Bitmap.createBitmap(batteryView.drawingCache)
        batteryView.isDrawingCacheEnabled = false
        batteryView.destroyDrawingCache()
    }

    /**
     * Returns [chapter, page beginPos, page endPos]. The chapter is 1 and the offsets are 0 when
     * nothing is loaded.
     */
    val position: IntArray
        get() {
            val page = mCurPage.page
            return intArrayOf(mCurChapter?.chapter ?: 1, page?.beginPos ?: 0, page?.endPos ?: 0)
        }

    /**
     * Returns the text of the first line on the current page. Any exception, such as an empty line
     * list, yields null.
     */
    val headLineStr: String?
        get() {
            return try {
                mCurPage.page?.run {
                    this.lines
                }?.get(0)?.content

            } catch (e: Exception) {
                null
            }
        }

    /**
     * Character offsets within the formatted chapter for the sentence being read. drawContent
     * compares them against each Line's char range to place the underline.
     */
    var speakCharBeginPos = 0
    var speakCharEndPos = 0
    var isSpeaking = false

    /**
     * A Kotlin object, so its sentence map and queue are shared by every PageLoader instance. Each
     * speak call rebuilds them.
     */
    object speakPageSentences {

        var bagMap = mutableMapOf<String, Sentence>()
        var bagList = mutableListOf<SpeechSynthesizeBag>()
        var lastUtteranceId = ""

        class Sentence {
            var start: Int = 0
            var end: Int = 0
            var contentBag: SpeechSynthesizeBag? = null
        }

        /**
         * Joins the page's lines and splits the text on sentence punctuation and whitespace. Each
         * piece gets the utterance id "s<index>" and a char range. Each piece advances start by
         * one for the dropped delimiter. For example, with lines starting at char 100 and text
         * "Hi.Yo", "Hi" gets 100..102 and "Yo" gets 103..105. Empty and whitespace-only pieces
         * still move the offsets but are not queued.
         */
        fun loadCurrentPageContent(page: Page?) {
            lastUtteranceId = ""
            bagMap.clear()
            bagList.clear()
            page?.run {
                if (lines.size == 0) {
                    return
                }
                val sb = StringBuilder()
                for (line in lines) {
                    sb.append(line.content)
                }
                val chapterPageSentence = sb.toString().splitToSequence('.', '?', '!', '。', '？', '！', '…', '\n', '\t', '\u3000')
                var start = lines[0].charBeginPos - 1
                for ((index, s) in chapterPageSentence.withIndex()) {
                    start++
                    if (s.isNotEmpty()) {
                        val contentBag = SpeechSynthesizeBag().apply {
                            this.text = s
                            this.utteranceId = "s$index"
                        }
                        val sentence = Sentence().apply {
                            this.contentBag = contentBag
                            this.start = start
                            start += s.length
                            this.end = start
                        }
                        // lastUtteranceId ends up as the last queued sentence. onSpeechFinish uses
                        // it to detect the end of the page.
                        if (s.trim().isNotEmpty()) {
                            lastUtteranceId = contentBag.utteranceId
                            bagMap[contentBag.utteranceId] = sentence
                            bagList.add(contentBag)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored while speech is already running. The listener moves the highlight as each sentence
     * starts and redraws the current bitmap asynchronously. The callback gets true after the
     * page's last queued sentence finishes, or false on any synthesizer error.
     */
    fun speak(callback: (Boolean) -> Unit) {
        if (isSpeaking) {
            return
        }
        isSpeaking = true
        speakPageSentences.loadCurrentPageContent(curPage)
        BDSpeakUtil.setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
            override fun onSynthesizeStart(utteranceId: String?) {
            }

            override fun onSynthesizeDataArrived(utteranceId: String?, data: ByteArray?, progress: Int) {
            }

            override fun onSynthesizeFinish(utteranceId: String?) {
            }

            override fun onSpeechStart(utteranceId: String?) {
                // highlight the sentence that is being read
                utteranceId?.let { speakPageSentences.bagMap[it] }?.let {
                    speakCharBeginPos = it.start
                    speakCharEndPos = it.end
                    reloadCurrentPage(null)
                }
            }

            override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
            }

            override fun onSpeechFinish(utteranceId: String?) {
                if (utteranceId == speakPageSentences.lastUtteranceId) {
                    isSpeaking = false
                    callback(true)
                }
            }

            override fun onError(utteranceId: String?, error: SpeechError?) {
                isSpeaking = false
                callback(false)
            }
        })
        BDSpeakUtil.batchSpeak(speakPageSentences.bagList)
    }

    fun pauseSpeaking() {
        BDSpeakUtil.pauseSpeak()
    }

    fun resumeSpeaking() {
        BDSpeakUtil.resumeSpeak()
    }

    /**
     * Zeroing the range removes the underline on the next redraw, and clearing isSpeaking lets
     * speak start again.
     */
    fun stopSpeak() {
        isSpeaking = false
        speakCharBeginPos = 0
        speakCharEndPos = 0
        BDSpeakUtil.stopSpeak()
    }

    fun stopSpeakingAndDestory() {
        stopSpeak()
        BDSpeakUtil.distroy()
    }


    /**
     * True when charPos lies past the last line of the current page.
     */
    private fun isNextPage(charPos: Int): Boolean {
        mCurPage.page?.run {
            if (charPos > this.lines.last().charEndPos) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the page before curPageId in the current chapter. For an index below 0 or past the
     * chapter's pages, it falls back to the last page of mPreChapter. For example, curPageId 0
     * gives tmp -1, so the previous chapter's last page is used, or null if that chapter has no
     * pages.
     */
    private fun pickPrePage(curPageId: Int): Page? {
        val tmp = curPageId - 1
        return if (tmp < 0 || ((mCurChapter?.pageSize() ?: 0) <= tmp)) {
            if ((mPreChapter?.pageSize() ?: 0) > 0)
                mPreChapter?.getPage((mPreChapter?.pageSize() ?: 0) - 1)
            else
                null
        } else {
            mCurChapter?.getPage(tmp)
        }
    }

    /**
     * Returns null when no chapter is loaded or the index is outside 0..pageSize-1.
     */
    private fun pickCurrentPage(curPageId: Int): Page? {
        mCurChapter?.run {
            if (curPageId >= 0 && pageSize() - 1 >= curPageId) {
                return getPage(curPageId)
            }
        }
        return null
    }

    /**
     * The elvis operator binds tighter than <=, so this compares (pageSize or 0) <= tmp. For
     * example, on page 9 of a 10-page chapter, tmp 10 falls back to page 0 of mNextChapter.
     */
    private fun pickNextPage(curPageId: Int): Page? {
        val tmp = curPageId + 1
        return if (tmp < 0 || mCurChapter?.pageSize() ?: 0 <= tmp) {
            if ((mNextChapter?.pageSize() ?: 0) > 0)
                mNextChapter?.getPage(0)
            else
                null
        } else {
            mCurChapter?.getPage(tmp)
        }
    }


    /**
     * Computes the target index and takes one of three paths: a move within the chapter, a step
     * back to the previous chapter (landing on its last page), or a step forward to the next
     * chapter (landing on page 0). Chapter changes run prepareChapter, which may block on the
     * network, so this stays on the IO scheduler under the loader lock. The callback and the
     * last-page event arrive on the main thread.
     */
    fun movePageCursor(forward: Boolean, cb: ((Int) -> Unit)?) {
        Observable.just(null).map { synchronized(this@PageLoader) {
            var ret = TURING_FAIL_WHEN_NO_DATA
            val x = mCurPage
            var tmp = x.pageId
            val minPageIndex = 0
            val maxPageIndex = (mCurChapter?.pageSize() ?: 0) - 1

            if (forward) {
                tmp++
            } else {
                tmp--
            }

            if (tmp < 0) {
                val curTmpId = mCurChapterId.dec()
                // A chapter id outside the catalog changes nothing. Before chapter 1 the result
                // is TURING_FAIL_WHEN_REACH_START.
                if (curTmpId >= minChapter && curTmpId <= maxChapter) {
                    //将第二个chapterbuf给第一个前向缓存，如果无法读取更多的chapterbuf，继续用第二个
                    val nextTmp = mCurChapter
                    // The buffered previous chapter is reused when present. The one before it is
                    // always rebuilt. For example, going back from chapter 5 page 0 reuses chapter
                    // 4 and prepares chapter 3.
                    val curTmp = if (mPreChapter == null) {
                        prepareChapter(curTmpId)
                    } else {
                        mPreChapter
                    }
                    //这里一定要进行读写
                    val preTmp = prepareChapter(curTmpId.dec())
                    // A target chapter with no pages leaves every buffer and slot untouched.
                    // preload below still runs, so a later attempt may find the chapter cached.
                    if ((curTmp?.pageSize() ?: 0) > 0) {
                        mCurChapter = curTmp
                        mNextChapter = nextTmp
                        mPreChapter = preTmp
                        val curPageIndex = mCurChapter!!.pageSize() - 1
                        loadPages(forward, curPageIndex)
                        mCurChapterId = curTmpId
                        ret = TURING_SUCC
                        listener?.onChapterChanged(mCurChapterId)
                    } else {
                        ret = if (reachStart()) TURING_FAIL_WHEN_REACH_START else TURING_FAIL_WHEN_NO_DATA
                    }
                    preload()
                } else if (reachStart()) {
                    ret = TURING_FAIL_WHEN_REACH_START
                }
            } else if (minPageIndex > tmp || maxPageIndex < tmp) {
                // Mirror of the backward case. The current chapter becomes the previous one, and
                // the chapter after the target is prepared fresh.
                val curTmpId = mCurChapterId.inc()
                if (curTmpId >= minChapter && curTmpId <= maxChapter) {
                    //将第二个chapterbuf给第一个前向缓存，如果无法读取更多的chapterbuf，继续用第二个
                    val preTmp = mCurChapter
                    val curTmp = if (mNextChapter == null) {
                        prepareChapter(curTmpId)
                    } else {
                        mNextChapter
                    }
                    //这里一定要进行读写
                    val nextTmp = prepareChapter(curTmpId.inc())
                    if ((curTmp?.pageSize() ?: 0) > 0) {
                        mCurChapter = curTmp
                        mNextChapter = nextTmp
                        mPreChapter = preTmp
                        val curPageIndex = 0
                        loadPages(forward, curPageIndex)
                        mCurChapterId = curTmpId
                        ret = TURING_SUCC
                        listener?.onChapterChanged(mCurChapterId)
                    } else {
                        ret = if (reachEnd()) TURING_FAIL_WHEN_REACH_END else TURING_FAIL_WHEN_NO_DATA
                    }
                    preload()
                } else if (reachEnd()) {
                    ret = TURING_FAIL_WHEN_REACH_END
                }
            } else {
                // A move within the same chapter only rotates the slots, and the chapter buffers
                // stay as they are.
                val curPageIndex = tmp
                loadPages(forward, curPageIndex)
                ret = TURING_SUCC
            }
            ret
        } }.map { succ -> synchronized(this@PageLoader) {
            if (succ == TURING_SUCC) {
                //设置阅读位置
                mCurPage.page?.run {
                    mCurBytePos = this.beginPos
                    SettingManager.getInstance().saveReadProgress(bookId, mCurChapterId, this.beginPos, this.endPos)
                }
            }
            succ
        } }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleEasySubscriber<Int>() {
            override fun onSuccess(t: Int) {
                cb?.invoke(t)
                if (isLastPageOfCurrentChapter() and (t == TURING_SUCC)) {
                    listener?.onShowLastPage()
                }
            }

            override fun onFail(err: String?) {
                cb?.invoke(TURING_FAIL_WHEN_NO_DATA)
            }
        })
    }


    /**
     * The slot objects rotate first, so the page already rendered in the neighbour slot becomes
     * current. loadWhileDiff then redraws only slots whose page changed. For example, moving
     * forward from page 3 to page 4: the old next slot holding page 4 stays as drawn, and only the
     * recycled slot is drawn with page 5. The lock is the same monitor the Rx blocks hold, and it
     * is reentrant.
     */
    @Synchronized
    private fun loadPages(forward: Boolean, curPageIndex: Int) {
        if(forward) {
            val tmp = mPrePage
            mPrePage = mCurPage
            mCurPage = mNextPage
            mNextPage = tmp
        } else {
            val tmp = mNextPage
            mNextPage = mCurPage
            mCurPage = mPrePage
            mPrePage = tmp
        }

        mPrePage.loadWhileDiff(pickPrePage(curPageIndex))
        mCurPage.loadWhileDiff(pickCurrentPage(curPageIndex))
        mNextPage.loadWhileDiff(pickNextPage(curPageIndex))
    }

    /**
     * Redraws the current slot on an IO thread under the loader lock. There is no observeOn to the
     * main thread, so the callback also runs on that IO thread.
     */
    fun reloadCurrentPage(callback: (() -> Unit)?) {
        Observable.just(null).observeOn(Schedulers.io()).map {
            synchronized(this@PageLoader) { mCurPage.reloadPage() }
        }.subscribe(object : SimpleEasySubscriber<Unit>() {
            override fun onSuccess(t: Unit) {
                callback?.invoke()
            }
        })
    }

    /**
     * Does nothing for a negative bookId. The next chapter is always refetched. Chapters
     * cur-1..cur+3 inside the catalog range are fetched only when no cache file exists. For
     * example, at chapter 10 chapter 11 is forced, and chapters 9 to 13 are checked against the
     * cache.
     */
    private fun preload() {
        if (bookId < 0) return
        mCurChapter?.also { curChapter ->
            val nextCurTmpId = curChapter.chapter.inc()
            if ((minChapter <= nextCurTmpId) && (maxChapter >= nextCurTmpId)) {
                loadChapterFromNet(nextCurTmpId, true)
            }
            val startIndex = curChapter.chapter - 1
            val endIndex = curChapter.chapter + 3
            for (i in startIndex..endIndex) {
                // preload nearby chapters
                if ((minChapter <= i) && (maxChapter >= i)) {
                    loadChapterFromNet(i)
                }
            }
        }
    }

    /**
     * Fetches asynchronously and writes the content to the chapter cache. The listener parameter
     * shadows the class's ReadStateListener property inside this method. Exceptions thrown while
     * starting the request are swallowed.
     */
    private fun loadChapterFromNet(chapterId: Int, reload :Boolean = false, listener: (ChapterWrapper?) -> Unit = {}) {
        try {
            if(reload || CacheManager.getInstance().getChapterFile(bookId, chapterId) == null) {
                BookApi.getInstance().getChapterAsync(souceId, mChaptersList?.get(chapterId - 1)?.url).subscribe(object : SimpleEasySubscriber<ChapterWrapper>() {
                    override fun onSuccess(chapterWrapper: ChapterWrapper) {
                        val txt = chapterWrapper.rows?.content
                        CacheManager.getInstance().saveChapterFile(bookId, chapterId, chapterWrapper.rows.content)
                        listener?.invoke(chapterWrapper)
                    }

                    override fun onFail(errInfo: String?) {
                        super.onFail(errInfo)
                        listener?.invoke(null)
                    }
                })
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The stored bitmap is drawn scaled over the whole screen by drawBg and recycled by recycle().
     */
    fun setBgBitmap(bg: Bitmap) {
        mBookPageBg = bg
    }

    /**
     * True only when the current chapter id is 1. False when no chapter is loaded.
     */
    private fun reachStart(): Boolean {
        return mCurChapter?.run {
            chapter  == 1
        } ?: false
    }

    /**
     * True when the current chapter id equals the catalog size. A missing chapter compares as
     * null, so it is false.
     */
    private fun reachEnd(): Boolean {
        return mCurChapter?.chapter  == mChaptersList?.size ?: 0
    }

    /**
     * Start is checked before end, so a one-chapter book reports REACH_START.
     */
    fun checkFailResult(): Int {
        if (reachStart()) {
            return TURING_FAIL_WHEN_REACH_START
        }
        if (reachEnd()) {
            return TURING_FAIL_WHEN_REACH_END
        }
        return TURING_FAIL_WHEN_NO_DATA
    }

    /**
     * False when no chapter is loaded. Used after a successful move to fire onShowLastPage.
     */
    fun isLastPageOfCurrentChapter(): Boolean {
        return mCurChapter?.run {
            mCurPage.pageId ==  pageSize() - 1
        } ?: false
    }

    fun drawEmpty(canvas: Canvas?) {
        canvas?.also {
            drawBg(it)
        }
    }

    /**
     * The pay panel is not drawn here. PageX.loadPage adds it for pages that carry walletInfo.
     */
    fun draw(page: Page?, canvas: Canvas?, drawDecor:Boolean) {
        canvas?.also {
            drawBg(it)
            drawContent(page, it)
            if(drawDecor) {
                drawDecor(it, page, false)
            }
        }
    }

    /**
     * Without a background bitmap, the page is filled white.
     */
    fun drawBg(canvas: Canvas?) {
        mBookPageBg?.also { bg ->
            canvas?.drawBitmap(bg, null, mScreenRectF, null)
        } ?: run {
            canvas?.drawColor(Color.WHITE)
        }
    }

    /**
     * Lays out the panel top to bottom: price row, balance row, note, two buy buttons with icons,
     * and the auto-buy row. It also records the button and auto-buy rectangles for getTouchArea.
     * The price comes from the catalog entry for the page's chapter, or chapter 1 when page is
     * null.
     */
    fun drawNeedPayInfo(page: Page?, canvas: Canvas?) {
        if (PrefsManager.isNightModel()) {
            mNeedPayInfoBg = 0x2EFFFFFF
            mNeedPayBtnBg = 0xFF403C4B.toInt()
        } else {
            mNeedPayInfoBg = 0x70FFFFFF
            mNeedPayBtnBg = 0xFFFFFFFF.toInt()
        }
        mNeedPayInfoPaint.color = mNeedPayInfoBg
        val left = mNeedPayInfoRectF.left + mNeedPayMarginHorizontal
        val right = mNeedPayInfoRectF.right - mNeedPayMarginHorizontal
        val priceName = "价格："
        val price = "${mChaptersList?.get((page?.chapter ?: 1) - 1)?.paymoney ?: 0}书币"
        val priceY = mNeedPayInfoRectF.top + mNeedPayMarginVertival + mTextSize14

        canvas?.drawRoundRect(mNeedPayInfoRectF, mNeedPayInfoRadius, mNeedPayInfoRadius, mNeedPayInfoPaint)
        mNeedPayInfoTextPaint.textSize = mTextSize14
        mNeedPayInfoTextPaint.color = mNeedPayGrayColor
        canvas?.drawText(priceName, left, priceY, mNeedPayInfoTextPaint)
        mNeedPayInfoTextPaint.color = mNeedPayGoldColor
        canvas?.drawText(price, left + mNeedPayInfoTextPaint.measureText(priceName), priceY, mNeedPayInfoTextPaint)

        val balanceName = "余额："
        val balance = "${page?.walletInfo?.bookcoins ?: 0}书币 ${page?.walletInfo?.booktickets ?: 0}书券"
        val balanceY = priceY + mNeedPayMarginVertival + mTextSize14
        mNeedPayInfoTextPaint.color = mNeedPayGrayColor
        canvas?.drawText(balanceName, left, balanceY, mNeedPayInfoTextPaint)
        mNeedPayInfoTextPaint.color = mNeedPayGoldColor
        canvas?.drawText(balance, left + mNeedPayInfoTextPaint.measureText(balanceName), balanceY, mNeedPayInfoTextPaint)

        val desc = "1书币=1书券 付费时优先扣除书券"
        val descY = balanceY + mNeedPayMarginVertival + mTextSize12
        mNeedPayInfoTextPaint.color = mNeedPayGrayColor
        canvas?.drawText(desc, left, descY, mNeedPayInfoTextPaint)

        val btnY = descY + mNeedPayMarginVertival
        // Buttons take 43% of the panel width, and their height is 59% of that. For example, a
        // 1000px panel gives 430 x 253.7px buttons, one flush left and one flush right.
        val btnWidth = mNeedPayInfoRectF.width() * 0.43f
        val btnHeight = btnWidth * 0.59f
        mNeedPayInfoPaint.color = mNeedPayBtnBg
        mBuyOneTouchRectf.apply {
            this.left = left
            this.top = btnY
            this.right = left + btnWidth
            this.bottom = btnY + btnHeight
        }
        canvas?.drawRoundRect(mBuyOneTouchRectf, mNeedPayInfoRadius, mNeedPayInfoRadius, mNeedPayInfoPaint)

        mBuyMoreTouchRectf.apply {
            this.left = right - btnWidth
            this.top = btnY
            this.right = right
            this.bottom = btnY + btnHeight
        }
        canvas?.drawRoundRect(mBuyMoreTouchRectf, mNeedPayInfoRadius, mNeedPayInfoRadius, mNeedPayInfoPaint)

        val buyOneStr = "购买本章"
        val x1 = left + ((btnWidth - mNeedPayInfoTextPaint.measureText(buyOneStr)) * 0.5f)
        val y1 = btnY + btnHeight * 0.85f
        mNeedPayInfoTextPaint.color = mNeedPayBrownColor
        canvas?.drawText(buyOneStr, x1, y1, mNeedPayInfoTextPaint)

        val buyMoreStr = "批量购买"
        val x2 = right - btnWidth + ((btnWidth - mNeedPayInfoTextPaint.measureText(buyMoreStr)) * 0.5f)
        val y2 = y1
        mNeedPayInfoTextPaint.color = mNeedPayBrownColor
        canvas?.drawText(buyMoreStr, x2, y2, mNeedPayInfoTextPaint)

        // Icons are square, sized at 55% of the gap between the button top and the label's text
        // top, and centred horizontally in each button.
        val iconWidth = (y1 - mTextSize14 - btnY) * 0.55f
        val x3 = left + (btnWidth - iconWidth) * 0.5f
        val y3 = btnY + (y1 - mTextSize14 - iconWidth - btnY) * 0.55f
        canvas?.drawBitmap(BitmapFactory.decodeResource(XsApp.getInstance().resources, R.drawable.icon_buy_one), null, RectF(x3, y3, x3 + iconWidth, y3 + iconWidth), mNeedPayInfoPaint)

        val x4 = right - (btnWidth - iconWidth) * 0.5f - iconWidth
        val y4 = y3
        canvas?.drawBitmap(BitmapFactory.decodeResource(XsApp.getInstance().resources, R.drawable.icon_buy_some), null, RectF(x4, y4, x4 + iconWidth, y4 + iconWidth), mNeedPayInfoPaint)

        val autoBuyStr = "自动购买下一章节"
        val autoBuyTextWidth = mNeedPayInfoTextPaint.measureText(autoBuyStr)
        val autoIconWidth = mTextSize16
        val autoIconMarginMid = ScreenUtils.dpToPx(3f)
        // Icon, gap and label are placed as one group starting 40% into the free horizontal space.
        // The label sits after the icon.
        val x5 = left + (mNeedPayInfoRectF.width() - autoBuyTextWidth - autoIconWidth - autoIconMarginMid) * 0.4f
        val y5 = btnY + btnHeight + mNeedPayMarginVertival + mTextSize14
        val x6 = x5 + autoIconWidth + autoIconMarginMid
        val y6 = y5 - mTextSize14

        mNeedPayInfoTextPaint.color = mNeedPayGrayColor
        mNeedPayInfoTextPaint.textSize = mTextSize14
        canvas?.drawText(autoBuyStr, x6, y5, mNeedPayInfoTextPaint)

        // The icon reflects the current auto-buy preference at draw time.
        val autoBitmap = if(PrefsManager.isAutoBuy()) BitmapFactory.decodeResource(XsApp.getInstance().resources , R.drawable.auto_buy_selected)
        else BitmapFactory.decodeResource(XsApp.getInstance().resources , R.drawable.auto_buy_unselected)
        canvas?.drawBitmap(autoBitmap, null, RectF(x5, y6, x5+ autoIconWidth, y6+ autoIconWidth), mNeedPayInfoPaint)

        // The auto-buy touch target spans the full inner panel width at the icon's height, not
        // just the icon and label.
        mAutoBuyTouchRectf.apply {
            this.left = left
            this.top = y6
            this.right = right
            this.bottom = y6 + autoIconWidth
        }
    }

    /**
     * The offsets shift the touch into page coordinates. Only a current page with walletInfo can
     * report a panel hit. The buttons and the auto-buy row are tested before the whole panel, so a
     * hit on a control wins over TOUCH_INSIDE.
     */
    fun getTouchArea(translateX: Float, translateY: Float, touchX: Float, touchY: Float): Int {
        val x = touchX + translateX
        val y = touchY + translateY
        return if (curPage?.walletInfo == null) TOUCH_OUTSIDE
        else {
            if (x >= mBuyOneTouchRectf.left && x <= mBuyOneTouchRectf.right && y >= mBuyOneTouchRectf.top && y <= mBuyOneTouchRectf.bottom) TOUCH_BUY_ONE_BTN
            else if (x >= mBuyMoreTouchRectf.left && x <= mBuyMoreTouchRectf.right && y >= mBuyMoreTouchRectf.top && y <= mBuyMoreTouchRectf.bottom) TOUCH_BUY_MORE_BTN
            else if (x >= mAutoBuyTouchRectf.left && x <= mAutoBuyTouchRectf.right && y >= mAutoBuyTouchRectf.top && y <= mAutoBuyTouchRectf.bottom) TOUCH_AUTO_BTN
            else if (x >= mNeedPayInfoRectF.left && x <= mNeedPayInfoRectF.right && y >= mNeedPayInfoRectF.top && y <= mNeedPayInfoRectF.bottom) TOUCH_INSIDE
            else TOUCH_OUTSIDE
        }
    }

    /**
     * The first baseline starts below the header. In full-screen mode, only page 0 of chapter 1
     * keeps the header offset, and that page also begins with pagination's blank placeholder line.
     * Each line advances by mLineSpace + mFontSize. On pay pages, the loop stops before a line
     * would reach the panel.
     */
    fun drawContent(page: Page?, canvas: Canvas?) {
        var y = if (mContentFullScreen && (page == null || page.chapter != 1 || page.index != 0)) {
            marginHeight
        } else marginHeight + mDecorFontSize

        page?.run {
            val x = marginWidth.toFloat()

            for(line in lines) {
                y+=mLineSpace
                y += mFontSize

                if(walletInfo != null) {
                    val needPayInfoY = mNeedPayInfoRectF.top
                    if(y + mLineSpace > needPayInfoY) {
                        break
                    }
                }
                val lineContent = line.content

                val contentLength = mPaint.measureText(lineContent)
                var lineStartF : Float = 0F
                var lineStopF : Float = 0F
                var needDrawSpeakLine = false
                // The underline is drawn when the line's char range and the speech range overlap
                // in any direction. For example, line chars 100..119 with speech 105..130 measure
                // 5 chars for the start and min(31, 20) = 20 chars for the end, so the underline
                // runs from char 5 to the end of the line.
                if (isSpeaking) {
                    needDrawSpeakLine = (mCurPage.pageId == this.index
                        && (line.charBeginPos <= speakCharBeginPos && line.charEndPos >= speakCharBeginPos
                        || line.charBeginPos <= speakCharEndPos && line.charEndPos >= speakCharEndPos
                        || speakCharBeginPos <= line.charBeginPos && speakCharEndPos >= line.charBeginPos
                        || speakCharBeginPos <= line.charEndPos && speakCharEndPos >= line.charEndPos)
                        )
                    if (needDrawSpeakLine) {
                        lineStartF = mPaint.measureText(
                            line.content,
                            0,
                            Math.max(speakCharBeginPos - line.charBeginPos, 0)
                        )
                        lineStopF = mPaint.measureText(
                            line.content, 0, Math.min(
                                speakCharEndPos - line.charBeginPos + 1,
                                line.content.length
                            )
                        )
                    }
                }

                canvas?.save()

                canvas?.translate(x, 0F)
                // Lines wider than the content area are squeezed horizontally. This handles lines
                // that pagination let reach or pass mContentWidth.
                if(contentLength > mContentWidth)  {
                    val scaleX = mContentWidth / contentLength
                    canvas?.scale(scaleX, 1F)
                }

                if(needDrawSpeakLine) {
                    canvas?.drawLine(lineStartF, y + mFontSize * 0.2F, lineStopF, y + mFontSize * 0.2F, mPaint)
                }
                canvas?.drawText(line.content, 0F, y.toFloat(), mPaint)

                canvas?.restore()
            }
        }
    }

    /**
     * When drawBg is set, the header and footer bands are repainted from the background first. The
     * chapter title is ellipsized to the content width. The battery bitmap goes in the bottom
     * left, the page counter in the centre and the time right-aligned at mContentWidth. The shared
     * paint's alignment is restored to LEFT at the end.
     */
    fun drawDecor(canvas: Canvas?, page: Page?, drawBg: Boolean) {
        mBookPageBg?.apply {
            if(drawBg) {
                canvas?.drawBitmap(this, mTopRect, mTopRect, mDecorPaint)
                canvas?.drawBitmap(this, mBottomRect, mBottomRect, mDecorPaint)
            }
        }
        mChaptersList?.run {
            val chapterIndex = (page?.chapter ?: 0) - 1
            if (chapterIndex >= 0 && size >= chapterIndex) {
                val chapterName = this[chapterIndex].name
                val title = TextUtils.ellipsize(chapterName, mDecorPaint, mContentWidth.toFloat(), TextUtils.TruncateAt.END).toString()
                canvas?.drawText(title, marginWidth.toFloat(), (marginHeight + mDecorFontSize).toFloat(), mDecorPaint)
            }
        }
        // 手机电池
        batteryBitmap?.apply {
            canvas?.drawBitmap(this, (marginWidth + 2).toFloat(), (mHeight - marginHeight - ScreenUtils.dpToPxInt(12f)).toFloat(), mDecorPaint)
        }
        mDecorPaint.textAlign = Paint.Align.CENTER
        canvas?.drawText("${(page?.index ?: 0) + 1}/${page?.totalPages ?: 0}", (mWidth / 2).toFloat(), (mHeight - marginHeight).toFloat(), mDecorPaint)

        mDecorPaint.textAlign = Paint.Align.RIGHT
        val mTime = dateFormat.format(Date())
        canvas?.drawText(mTime, mContentWidth.toFloat(), (mHeight - marginHeight).toFloat(), mDecorPaint)
        mDecorPaint.textAlign = Paint.Align.LEFT
    }

    /**
     * Returns null for ids outside the catalog range or on any exception. Otherwise it starts from
     * the cached file, and when that holds fewer than 10 chars and bookId is positive, it fetches
     * synchronously, passing the auto-buy flag. isvip codes 0, 2 and 4 count as readable and are
     * cached. Codes 1 and 3 keep the returned content but store walletInfo, which marks every page
     * for the pay panel.
     */
    internal fun prepareChapter(chapter: Int): ChapterBuf? {
        try {
            if (minChapter > chapter || maxChapter < chapter) {
                return null
            }
            var content = FileUtils.loadStringFromFile(FileUtils.getChapterPath(bookId, chapter))
            return ChapterBuf().apply {
                this.bookId = this@PageLoader.bookId
                this.chapter = chapter
                status = ChapterBuf.STATUS_LOADING
                if ((content?.length ?: 0) < 10 && bookId > 0) {
                    val resp = BookApi.getInstance().getChapterSync(this@PageLoader.souceId, mChaptersList?.get(chapter - 1)?.url, if (PrefsManager.isAutoBuy()) 1 else 0) as ChapterWrapper?
                    if (arrayOf(0, 2, 4).contains(resp?.rows?.isvip)) {
                        content = resp?.rows?.content
                        this.status = ChapterBuf.STATUS_SUCCESS
                        if (!TextUtils.isEmpty(content)) {
                            CacheManager.getInstance().saveChapterFile(bookId, chapter, content)
                        }
                    } else if (arrayOf(1, 3).contains(resp?.rows?.isvip)) {
                        content = resp?.rows?.content
                        this.status = ChapterBuf.STATUS_FAIL
                        walletInfo = resp?.rows?.info
                    } else {
                        this.status = ChapterBuf.STATUS_FAIL
                    }
                } else {
                    this.status = ChapterBuf.STATUS_SUCCESS
                }
                //对这段文本进行分页
                return pagination(chapter, content ?: "", this, walletInfo)
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Walks the formatted text one char at a time. A line closes at a newline, when its measured
     * width reaches mContentWidth, or at the last char. A page closes at mPageLineCount lines or
     * at the end of the text. Char offsets are cumulative and byte offsets count UTF-8 bytes. For
     * example, a first page of 300 bytes spans 0..300, and the next begins at 301. Empty text
     * yields no pages, which callers treat as no data.
     */
    private fun pagination(chapter: Int, ct: String, chapterBuf: ChapterBuf = ChapterBuf(), walletInfo: ChapterWrapper.WalletInfo? = null): ChapterBuf {
        val content = StringUtils.formatContent(ct)
        val charset = Charset.forName("UTF-8")
        var byteCnt = 0
        //记录每一页的ByteCount
        var startBPos = 0
        //记录每一页的StartPos
        val pages = mutableListOf<Page>()
        // In full-screen mode, chapter 1's first page starts with a blank Line(-1, -1, "") that
        // counts toward the line limit. This matches the header offset kept in drawContent.
        var lines = if (mContentFullScreen && chapter == 1) MutableList<Line>(1) {
            Line(-1,-1,"")
        } else null
        var startCPos = 0
        val sb = StringBuilder()
        for ((idx, ch) in content.withIndex()) {
            sb.append(ch)
            //判断一个市是否能够构成一个段落,这里的Paint之类应该统一计算好避免反复拷贝。
            if (ch == '\n' || mPaint.measureText(sb, 0, sb.length) >= mContentWidth || (idx == content.length - 1)) {
                val tmpLines = lines ?: mutableListOf()
                val lineStr = sb.toString()
                if(sb.isNotEmpty()) sb.delete(0, sb.length)
                byteCnt += lineStr.toByteArray(charset).size
                tmpLines.add(Line(startCPos, startCPos + lineStr.length - 1, lineStr))
                startCPos += lineStr.length
                lines = tmpLines
                if (lines.size >= mPageLineCount || (idx == content.length - 1)) {
                    val page = Page(chapter, pages.size, 0, startBPos, byteCnt, lines, walletInfo)
                    startBPos = byteCnt + 1
                    pages.add(page)
                    lines = null
                }
            }
        }

        // totalPages is known only after the walk, so each page is patched here for the page
        // counter in drawDecor.
        pages.forEach {
            it.totalPages = pages.size
        }
        chapterBuf.bookId = bookId
        chapterBuf.chapter = chapter
        chapterBuf.len = chapterBuf.len
        chapterBuf.pages = pages
        return chapterBuf
    }

    /**
     * One render slot. It holds a Page and a screen-sized ARGB_4444 bitmap with its own canvas,
     * and draws through the loader's draw methods with the loader's current settings.
     */
    inner class PageX {
        var page: Page? = null

        private var screenWidth = mWidth
        private var screenHeight = mHeight

        var bitmap: Bitmap

        var canvas: Canvas

        init {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444)
            canvas = Canvas(bitmap)
        }

        /**
         * Skips the redraw when the slot already shows an equal page. A null page never counts as
         * equal, so it is always redrawn as empty.
         */
        fun loadWhileDiff(p: Page?) {
            if(!isSamePage(p)) {
                loadPage(p)
            }
        }

        fun reloadPage() {
            loadPage(page)
        }

        /**
         * A null page draws only the background. For a pay page, the panel is drawn over the
         * content.
         */
        fun loadPage(p: Page?) :PageX{
            page = p
            if (page == null) {
                drawEmpty(canvas)
            } else {
                draw(page, canvas, drawDecor)
                page?.walletInfo?.run {
                    drawNeedPayInfo(page, canvas)
                }
            }

            return this
        }

        /**
         * Clears only the page reference. The bitmap keeps its pixels until the next load.
         */
        fun reset() {
            page = null
        }

        /**
         * Pages match on beginPos, chapter, index and walletInfo. The result is false when either
         * page is null.
         */
        fun isSamePage(p: Page?): Boolean {
            return page?.let {
                p?.let {p ->
                    it.beginPos == p.beginPos && it.chapter == p.chapter && it.index == p.index && it.walletInfo == p.walletInfo
                } ?: run {
                    false
                }
            } ?: false
        }

        /**
         * An empty slot reports index 0, so neighbour lookups then behave as if page 0 were
         * current.
         */
        val pageId: Int
            get() {
                return page?.index ?: 0
            }

        fun recycle() {
            if (!bitmap.isRecycled)
                bitmap.recycle()
        }
    }


    /**
     * Char offsets are inclusive positions in the formatted chapter text. content keeps any
     * trailing newline.
     */
    data class Line(val charBeginPos: Int, val charEndPos: Int, val content: String)
    /**
     * beginPos and endPos are UTF-8 byte offsets. A non-null walletInfo marks a page that shows
     * the pay panel.
     */
    data class Page(val chapter: Int, val index: Int, var totalPages: Int, val beginPos: Int, val endPos: Int, val lines: MutableList<Line>, val walletInfo: ChapterWrapper.WalletInfo?)

    /**
     * One paginated chapter. status records whether prepareChapter got readable content, and a
     * chapter with no pages is treated as missing by movePageCursor.
     */
    class ChapterBuf {
        var bookId:Int = -1
        var chapter:Int = -1
        var len:Long = 0
        //记录所有的阅读页
        var pages = mutableListOf<Page>()
        var status = STATUS_NONE

        var walletInfo: ChapterWrapper.WalletInfo? = null

        fun pageSize(): Int {
            return pages.size
        }

        /**
         * Returns null for a null index or any index outside 0..pages.size-1.
         */
        fun getPage(index: Int?): Page? {
            index?.run {
                return if (index >= 0 && pages.size - 1 >= index) pages[index] else null
            } ?: return null
        }

        /**
         * Status values set by prepareChapter. LOADING is set while content is being obtained.
         */
        companion object {
            val STATUS_NONE = 0
            var STATUS_LOADING = 1
                private set
            var STATUS_SUCCESS = 2
                private set
            var STATUS_FAIL = 3
                private set
        }
    }
}
