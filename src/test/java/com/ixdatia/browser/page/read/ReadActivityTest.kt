/*
 * Drives the reader on book 1: page turning in each flip style, the bars, catalog, bookmarks,
 * settings, fonts, chapter refresh and error report, reading aloud, the shelf prompt, reopening
 * after the app is restarted, and local TXT import. open starts the reader the way the app does
 * and builds it from the recorded intent, keeping its controller so a test can destroy it and open
 * it again. Touches go to the window's decor view as fractions of its size. pos gives the read
 * view's chapter number and in-chapter position, which most waits compare. Because page turns
 * animate, turn repeats a touch until the position changes rather than counting touches.
 */
package com.ixdatia.browser.page.read

import android.app.Activity
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.BookMarkManager
import com.ixdatia.browser.manager.HistoryManager
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.manager.FontManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.fontsettings.FontSettingsActivity
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.read.readmore.ReadMoreDialog
import com.ixdatia.browser.page.read.readmore.SpeakDialog
import com.ixdatia.browser.service.DownloadFontService
import com.blankj.utilcode.util.SPUtils
import android.os.Looper
import android.support.v7.app.AlertDialog
import java.time.Duration
import android.content.DialogInterface
import com.ixdatia.browser.page.readsettings.ReadSettingsActivity
import java.io.File
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.ixdatia.browser.db.ShuJiaDao
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.page.localbook.LocalBookActivity
import com.ixdatia.browser.page.splash.SplashActivity
import com.ixdatia.browser.page.read.view.readview.*
import com.ixdatia.browser.utils.ScreenUtils
import com.ixdatia.browser.utils.DownloadPaths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/** The reader as a shelf tap opens it (ReadActivity.start) on book 1 of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReadActivityTest {
    private val backend = Backend()
    private val book = Books.Book().apply { book_id = 1; name = "青云剑歌"; source_id = 1; source_status = 1; types_id = 11 }
    /**
     * Set by each open, so a test can pause, stop and destroy the latest reader.
     */
    private lateinit var controller: ActivityController<ReadActivity>

    @After
    fun tearDown() {
        backend.stop()
        // Fonts downloaded by the font test are deleted, so they are not already present in the
        // next test.
        FontManager.getFontData().forEach { DownloadPaths.getFontFile(it.type)?.delete() }   // the font page's downloads
    }

    private fun open(book: Books.Book = this.book, chapter: Int = 0, text: Boolean = true): ReadActivity {
        // ReadActivity.start records its intent from a plain host activity, and the reader is then
        // built from that intent.
        ReadActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), book, chapter)
        controller = Robolectric.buildActivity(ReadActivity::class.java, startedActivity()).setup()
        // When text is expected, the wait lasts until the read view's third position value is
        // above 0; text=false skips it for a book with no text.
        if (text) waitFor { view(controller.get())?.takeIf { it.getReadPos()[2] > 0 } }
        return controller.get()
    }

    /**
     * Null until the frame holds a BaseReadView, which is replaced when the flip style or the font
     * changes.
     */
    private fun view(r: Activity) = r.findViewById<FrameLayout>(R.id.flReadWidget).getChildAt(0) as? BaseReadView
    /**
     * The first two read positions: [0] is the chapter number counted from 1, as the catalog jump
     * to 3 shows, and [1] is a position within that chapter.
     */
    private fun pos(r: Activity) = view(r)!!.getReadPos().take(2)
    private fun click(r: Activity, id: Int) = r.findViewById<View>(id).performClick()

    /** A finger on the reader's window (its read view fills it) from x0,y0 to x1,y1, fractions of the page. */
    private fun touch(r: Activity, x0: Float, y0: Float, x1: Float, y1: Float) {
        val v = r.window.decorView
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width * x0, v.height * y0, 0))
        // A move is sent only when x changes, so equal x values make a tap even when y differs.
        if (x1 != x0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.width * x1, v.height * y1, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, v.width * x1, v.height * y1, 0))
    }

    /**
     * Every toast shown so far, oldest first, with its text read from the shadow's field.
     */
    private fun toasts() = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .map { ReflectionHelpers.getField<String>(Shadow.extract(it), "text") }

    /** Repeats a touch (ignored while the last turn ends) until the page shows the position wanted. */
    private fun turn(r: Activity, until: (List<Int>) -> Boolean, touch: () -> Unit) =
        waitFor { pos(r).takeIf(until) ?: run { touch(); null } }

    /**
     * A tap near the right edge turns forward, and it is repeated until the position changes.
     */
    private fun next(r: Activity) = pos(r).let { before -> turn(r, { it != before }) { touch(r, 0.9f, 0.7f, 0.9f, 0.7f) } }

    @Test
    fun pagesTurnAcrossChaptersInEveryFlipStyleAndReopeningResumes() {
        var r = open()
        // Taps the left edge until the toast saying there is no earlier page appears, which shows
        // the reader opened on the first page.
        waitFor { toasts().takeIf { "没有上一页啦" in it } ?: run { touch(r, 0.1f, 0.5f, 0.1f, 0.5f); null } }
        // Turns into chapter 2, whose headline must occur in that chapter's content from the
        // backend.
        while (pos(r)[0] == 1) next(r)
        assertTrue(backend.get("app/read/content?book_id=1&index=2").contains(view(r)!!.getHeadLine().trim()))
        val styles = listOf(R.id.tvPage to PaperReadView::class, R.id.tvEmulation to EmulationReadView::class,
            R.id.tvScroll to FlowReadView::class, R.id.tvUpDown to VerticalPaperReadView::class, R.id.tvNoAnim to OriginReadView::class)
        for ((id, cls) in styles) {
            click(r, id)
            // Each style click replaces the read view with that class; the wait lasts until the
            // new view draws a headline.
            waitFor { view(r)?.takeIf { cls.isInstance(it) && it.getHeadLine().isNotBlank() } }
            val before = pos(r)
            next(r)
            // a swipe back: right, and down for the vertical styles (a second swipe may land before the first one's turn shows)
            turn(r, { it[0] < before[0] || it[0] == before[0] && it[1] <= before[1] }) { touch(r, 0.2f, 0.3f, 0.8f, 0.7f) }
        }
        // One more turn after the styles; the saved progress must equal the shown position.
        next(r)
        val left = pos(r)
        assertEquals(listOf(left[0], left[1]), SettingManager.getInstance().getReadProgress(1).take(2))
        // Destroying saves the position; the new open must land on the same chapter and position
        // and record book 1 in history.
        controller.pause().stop().destroy()
        r = open()
        assertEquals(left, pos(r))
        assertTrue(HistoryManager.getAll().any { it.book_id == 1 })
    }

    @Test
    fun middleTapOpensTheBarsAndBackClosesThemFirst() {
        val r = open()
        val top = r.findViewById<View>(R.id.llBookReadTop)
        // A tap at the center shows the bars, and the top bar rests at translationY 0 when shown.
        touch(r, 0.5f, 0.5f, 0.5f, 0.5f)
        waitFor { top.takeIf { it.translationY == 0f } }
        // A back key sent as a down and up pair; with the bars open it hides them, moving the top
        // bar above the screen, and the activity stays open.
        for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) r.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
        waitFor { top.takeIf { it.translationY < 0f } }
        assertFalse(r.isFinishing)
    }

    @Test
    fun catalogListsEveryChapterInBothOrdersAndJumps() {
        val r = open()
        click(r, R.id.llBookReadToc)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_catalog)
        // One row per chapter, three in all.
        waitFor { list.takeIf { it.childCount == 3 } }
        // Rows are sorted by their top, since child order need not match screen order.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top } }
        val names = { rows().map { it.findViewById<TextView>(R.id.tvTocItem).text.toString() } }
        assertEquals(listOf("第一章 断剑", "第二章 下山", "第三章 山门"), names())
        // The current chapter's row, at index chapter minus 1, is coloured light_red.
        assertEquals(r.resources.getColor(R.color.light_red), rows()[pos(r)[0] - 1].findViewById<TextView>(R.id.tvTocItem).currentTextColor)
        // The sort button reverses the list, so row 0 becomes chapter 3; tapping it jumps there
        // and closes the dialog.
        dialog.findViewById<View>(R.id.ll_catalog_sort).performClick()
        waitFor { names().takeIf { it.first() == "第三章 山门" } }
        rows()[0].performClick()
        waitFor { pos(r).takeIf { it[0] == 3 } }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun bookmarkAddedListedJumpedToAndCleared() {
        val r = open()
        next(r)
        val marked = pos(r)
        click(r, R.id.tvAddMark)
        // The mark stores the chapter it was added on.
        assertEquals(marked[0], BookMarkManager.getBookMarks(1).single().chapter)
        // Turning into the next chapter leaves the marked position, so that the jump back can be
        // seen.
        while (pos(r)[0] == marked[0]) next(r)
        // The center tap opens the bars, which hold the bookmark panel.
        touch(r, 0.5f, 0.5f, 0.5f, 0.5f)
        click(r, R.id.tvBookMark)
        val list = r.findViewById<RecyclerView>(R.id.lvMark)
        waitFor { list.takeIf { it.childCount == 1 } }!!.getChildAt(0).performClick()
        // The jump restores both the chapter and the position exactly.
        waitFor { pos(r).takeIf { it == marked } }
        click(r, R.id.tvClear)
        assertTrue(BookMarkManager.getBookMarks(1).isEmpty())
    }

    @Test
    fun settingsAreSavedAndReappliedOnReopen() {
        var r = open()
        val fontDp = { ScreenUtils.pxToDp(SettingManager.getInstance().readFontSize) }
        touch(r, 0.5f, 0.5f, 0.5f, 0.5f)
        click(r, R.id.tvBookReadSettings)
        // After thirty plus taps the size is 26 dp; three minus taps then give 23, the size
        // checked after reopening.
        repeat(30) { click(r, R.id.tvFontsizePlus) }
        assertEquals(26, fontDp())
        repeat(3) { click(r, R.id.tvFontsizeMinus) }
        val ratio = AppPrefs.getLineSpaceRatio()
        click(r, R.id.tvHightsizePlus)
        // One line-space tap adds 0.1 to the ratio.
        assertEquals(ratio + 0.1f, AppPrefs.getLineSpaceRatio(), 0.01f)
        click(r, R.id.ivBrightnessMinus)
        // The brightness after one minus tap is kept, to compare with the slider after reopening.
        val brightness = SettingManager.getInstance().readBrightness
        val themes = r.findViewById<RecyclerView>(R.id.gvTheme).apply { scrollToPosition(5) }
        // Theme 5 is scrolled into view; its row opens a colour picker, and the picker's positive
        // button applies theme 5.
        waitFor { themes.findViewHolderForAdapterPosition(5) }.itemView.performClick()   // the colour picker
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { SettingManager.getInstance().readTheme.takeIf { it == 5 } }
        click(r, R.id.tvBookReadMode)
        assertTrue(AppPrefs.isNightMode())
        click(r, R.id.tv_more_settings)
        // The more-settings page is built from the started intent; its switch turns on full
        // screen, which after reopening shows as the visible full-screen menu icon.
        Robolectric.buildActivity(ReadSettingsActivity::class.java, startedActivity()).setup().get()
            .findViewById<View>(R.id.sw_full_screen).performClick()
        controller.pause().stop().destroy()
        r = open()
        assertEquals(23, fontDp())
        assertEquals(brightness, r.findViewById<android.widget.SeekBar>(R.id.seekbarLightness).progress)
        assertTrue(AppPrefs.isNightMode())
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.iv_full_screen_menu).visibility)
    }

    @Test
    fun fontsListedInstalledOneAppliedMissingOneDownloadedAndApplied() {
        // The standard Java http proxy properties send the app's HTTP font downloads to the
        // backend's port.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "" + java.net.URL(backend.server.baseUrl()).port)
        val r = open()
        // Opens the font page from the reader and waits until its list has more than two rows.
        val fontList = { click(r, R.id.tvFontSet)
            val page = Robolectric.buildActivity(FontSettingsActivity::class.java, startedActivity()).setup().get()
            page to waitFor { page.findViewById<RecyclerView>(R.id.rv_font).takeIf { it.childCount > 2 } } }
        var (page, list) = fontList()
        assertEquals(FontManager.getFontData().size, list.adapter!!.itemCount)
        val old = view(r)
        list.getChildAt(1).performClick()
        // Row 1 applies SIYUAN_HEITI at once and closes the page; the reader then builds a new
        // read view.
        assertEquals(FontManager.SIYUAN_HEITI, FontManager.getCurrentFont())
        assertTrue(page.isFinishing)
        waitFor { view(r)?.takeIf { it !== old && it.getHeadLine().isNotBlank() } }
        fontList().let { page = it.first; list = it.second }
        // Row 2's right button starts DownloadFontService; started services are drained until that
        // one is found, and it is then run by hand.
        list.getChildAt(2).findViewById<View>(R.id.tv_right).performClick()
        val service = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component!!.className == DownloadFontService::class.java.name }
        Robolectric.buildService(DownloadFontService::class.java, service).create().startCommand(0, 1)
        // Once the download finishes, MIAOWU is the current font and its file exists.
        waitFor { FontManager.getCurrentFont().takeIf { it == FontManager.MIAOWU } }
        assertTrue(FontManager.isExist(FontManager.MIAOWU))
    }

    @Test
    fun refreshRefetchesTheChapterAndReportPostsTheError() {
        val r = open()
        touch(r, 0.5f, 0.5f, 0.5f, 0.5f)
        click(r, R.id.tvRefreshChapter)
        // Refreshing fetches the chapter again and shows a success toast.
        waitFor { toasts().takeIf { "刷新成功" in it } }
        click(r, R.id.tvChapterError)
        val dialog = ShadowDialog.getLatestDialog()
        // The first reason is chosen and submitted, and the report the server received is read
        // back.
        waitFor { dialog.findViewById<RecyclerView>(R.id.mRv).takeIf { it.childCount > 0 } }!!.getChildAt(0).performClick()
        dialog.findViewById<View>(R.id.mSubmitView).performClick()
        val report = waitFor { backend.server.reports().firstOrNull() }
        // chapters_id is 1000 plus the chapter number, so for chapter 1 it is 1001.
        assertEquals(listOf("1", "${1000 + pos(r)[0]}", "内容加载失败"), listOf(report["novels_id"], report["chapters_id"], report["info"]))
    }

    @Test
    fun pastTheLastChapterOthersAlsoLikeOpensAnIntroAndReadingAloudStops() {
        // Chapter 3 is the last one; forward taps past its end show the more-books dialog.
        val r = open(chapter = 3)
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? ReadMoreDialog)?.takeIf { it.isShowing }
            ?: run { touch(r, 0.9f, 0.7f, 0.9f, 0.7f); null } }
        dialog.dismiss()
        click(r, R.id.tvBookSpeakRead)   // on the last page: once it is read the turn fails, and speaking ends
        // Once speaking has started, the main looper is advanced 5 seconds per poll until the
        // dialog shows again, by which point speaking has stopped.
        waitFor { view(r)!!.isSpeaking().takeIf { it } }
        waitFor(60_000) { dialog.isShowing.takeIf { it } ?: run { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); null } }
        assertFalse(view(r)!!.isSpeaking())
        val list = dialog.findViewById<RecyclerView>(R.id.rv_read_more)
        // The first row that holds a book name, skipping rows without one; clicking it opens the
        // intro.
        val row = waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_book_name) != null } }
        row.performClick()
        assertEquals(BookIntroAct::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun leavingABookNotOnTheShelfAddsItOnYes() {
        // The home screen is built only for its login, which is awaited before the reader opens.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { UserManager.isLogin().takeIf { it } }
        SPUtils.getInstance().put("guideRefreshChapter", true)
        // Book 2 is not on the shelf, so pressing back asks whether to add it.
        val r = open(Books.Book().apply { book_id = 2; name = "星河渡"; source_id = 1; source_status = 1 })
        for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) r.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
        // The last AlertDialog shown, which is the add-to-shelf question.
        val ask = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        assertEquals("需要将此书加入书架？", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { r.isFinishing.takeIf { it } }
        // After yes, the reader finishes and the backend's shelf list includes the book.
        waitFor { backend.get("book/shelf_list").takeIf { it.contains("星河渡") } }
    }

    @Test
    fun readAloudFollowsTheSpokenPageUntilStopped() {
        SettingManager.getInstance().saveFontSize(ScreenUtils.dpToPx(26))   // short pages: less to speak
        // Chapter 1; speaking follows the pages, so the position changes without any touch.
        val r = open(chapter = 1)
        touch(r, 0.5f, 0.5f, 0.5f, 0.5f)
        click(r, R.id.tvBookSpeakRead)
        waitFor { view(r)!!.isSpeaking().takeIf { it } }
        val before = pos(r)
        // The main looper is advanced 5 seconds per poll until the spoken page turns.
        waitFor(60_000) { pos(r).takeIf { it != before } ?: run { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); null } }
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? SpeakDialog ?: run { touch(r, 0.5f, 0.5f, 0.5f, 0.5f); null } }   // a first tap may close the guide
        dialog.findViewById<View>(R.id.tv_speak_confirm).performClick()   // 确定 without 暂停: the page is read again and on
        val after = pos(r)
        // After confirming, speaking goes on and turns the page again.
        waitFor(60_000) { pos(r).takeIf { it != after } ?: run { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); null } }
        // A new SpeakDialog, not the first one, shows on a tap; its stop button ends speaking and
        // closes it.
        val again = waitFor { (ShadowDialog.getLatestDialog() as? SpeakDialog)?.takeIf { it !== dialog } ?: run { touch(r, 0.5f, 0.5f, 0.5f, 0.5f); null } }
        again.findViewById<View>(R.id.tv_speak_stop).performClick()
        assertFalse(view(r)!!.isSpeaking() || again.isShowing)
    }

    @Test
    fun readerOpenAtAKillIsReopenedOnTheNextStartButNotOnceBackInFront() {
        open()
        // The reader is left stopped but not destroyed before the home screen starts.
        controller.pause().stop()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val app = RuntimeEnvironment.getApplication()
        // The home screen starts the reader again with book 1.
        val intent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ReadActivity::class.java.name } }
        assertEquals(1, (intent.getSerializableExtra(ReadActivity.EXTRA_BOOK) as Books.Book).book_id)
        controller.start().resume()   // back in front, then 返回书架's new MainActivity: no second reader
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Draining every started intent finds no reader this time.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == ReadActivity::class.java.name })
    }

    @Test
    fun localTxtImportedInChaptersReadAndOpenedThroughAViewIntent() {
        val dir = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // Three chapters, each a heading line followed by one sentence repeated 40 times.
        val txt = File(dir, "山居笔记.txt").apply { writeText((1..3).joinToString("\n") { "第${it}章 第${it}天\n" + "山里下了一整天的雨。".repeat(40) }) }
        // An empty file gives the local list its second entry.
        File(dir, "空白.txt").writeText("")
        // Imports a file by name from the local list: waits until both files are listed, taps the
        // named row, imports, waits for the page to finish, and returns the shelf book with the
        // lowest book_id as the one just imported.
        val import = { name: String ->
            val page = Robolectric.buildActivity(LocalBookActivity::class.java).setup().get()
            val list = page.findViewById<RecyclerView>(R.id.mLocalBookRv)
            waitFor { (0 until list.childCount).map { list.getChildAt(it) }.takeIf { it.size == 2 } }!!
                .first { it.findViewById<TextView>(R.id.tv_localbook_name).text.toString() == name }.performClick()
            click(page, R.id.mImportTv)
            waitFor { page.isFinishing.takeIf { it } }
            ShuJiaDao.getBooks().minBy { it.book_id }
        }
        val book = import("山居笔记")
        assertEquals("山居笔记", XsApp.getInstance().bookList[0].name)   // on the shelf
        // Each heading becomes one catalog chapter.
        assertEquals(listOf("第1章 第1天", "第2章 第2天", "第3章 第3天"), CacheManager.getInstance().getCatalogs(book.book_id).map { it.name })
        var r = open(book)
        // Turns into chapter 2, whose headline is body text.
        while (pos(r)[0] == 1) next(r)
        assertTrue(view(r)!!.getHeadLine().contains("山里下了"))
        // The empty book has no text to wait for, and its bookmark button toasts that there is no
        // data.
        r = open(import("空白"), text = false)
        click(r, R.id.tvBookMark)
        assertEquals("无数据，暂时无法操作", toasts().last())
        AppPrefs.setCateSex(1)
        // The splash screen gets a VIEW intent for the TXT file and starts the reader with a book
        // of that name.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")).setup()
        val read = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == ReadActivity::class.java.name } }
        assertEquals("山居笔记", (read.getSerializableExtra(ReadActivity.EXTRA_BOOK) as Books.Book).book_name)
    }
}
