/*
 * Reads the paid chapters of book 5 through ReadActivity with a new phone account. The tests check
 * when chapters are bought automatically, what the pay panel does when coins run short, and how
 * caching buys the remaining chapters. open builds the reader at a chapter and waits until its
 * read view shows a headline: a bought chapter shows its text, while an unbought one shows its
 * title with the pay panel. Coins are read from the backend's account response at each check.
 */
package com.ixdatia.browser.page.read

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.utils.FileUtils
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.myaccount.AccountActivity
import com.ixdatia.browser.page.read.view.pageloader.PageLoader
import com.ixdatia.browser.page.read.view.readview.BaseReadView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Book 5 of the stand-in: chapters 3 to 5 cost 20 book coins each; a new phone account has 50. */
@RunWith(RobolectricTestRunner::class)
class PaidChapterTest {
    /**
     * The book's download folder is deleted for each test instance, so every test starts with no
     * cached chapters.
     */
    private val backend = Backend().also { FileUtils.deleteDir(FileUtils.getBookDir(5)) }

    @After
    fun tearDown() = backend.stop()

    private fun open(chapter: Int): Pair<ReadActivity, BaseReadView> {
        // Only the id, source and name are set; the reader loads the rest.
        val book = Books.Book().apply { book_id = 5; source_id = 35; name = "雾城来信" }
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadActivity::class.java)
        val reader = Robolectric.buildActivity(ReadActivity::class.java,
            intent.putExtra(ReadActivity.EXTRA_BOOK, book).putExtra(ReadActivity.EXTRA_BOOK_FAST, chapter)).setup().get()
        val frame = reader.findViewById<FrameLayout>(R.id.flReadWidget)
        // The read view is the frame's first child, and it is ready once its headline is not
        // blank.
        val view = waitFor { (frame.getChildAt(0) as? BaseReadView)?.takeIf { it.getHeadLine().isNotBlank() } }
        return reader to view
    }

    /**
     * The bookcoins value of app/user/acc as a string; the !! fails the test if the field is
     * missing.
     */
    private fun coins() = Regex("\"bookcoins\":\"(\\d+)\"").find(backend.get("app/user/acc"))!!.groupValues[1]

    /** Taps the pay panel's button (PageLoader.TOUCH_*), found through the loader's own hit test. */
    private fun tapPanel(view: BaseReadView, button: Int) {
        // The loader is a private field, read by reflection so that its hit test can be used.
        val loader = BaseReadView::class.java.getDeclaredField("loader").apply { isAccessible = true }.get(view) as PageLoader
        // A 59 by 299 grid of points over the view; the first point whose touch area equals the
        // button is tapped.
        val points = (1 until 60).flatMap { i -> (1 until 300).map { j -> view.width * i / 60f to view.height * j / 300f } }
        // Polls until the panel is drawn and some point hits the button.
        val (x, y) = waitFor { points.firstOrNull { (x, y) -> loader.getTouchArea(0f, 0f, x, y) == button } }
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up at one point, 50 ms apart, make a tap rather than a swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun autoBuyBuysPaidChaptersWhileCoinsLastThenThePayPanelStaysAndBuyingIsRefused() {
        backend.login("13800000007")
        // With auto-buy on, chapters 3 and 4 are bought on opening and show their text: 50 minus 2
        // times 20 leaves 10.
        assertEquals("周宁翻出抽屉里的旧相册，找到一张泛黄的合影。", open(3).second.getHeadLine().trim())
        assertEquals("周宁写了一封回信，交给第二天清晨的邮差。", open(4).second.getHeadLine().trim())
        assertEquals("10", coins())

        val (_, view) = open(5)
        // Chapter 5 costs 20 against 10 coins, so the view shows the chapter title with the pay
        // panel.
        assertEquals("第五章 雾散", view.getHeadLine().trim())
        tapPanel(view, PageLoader.TOUCH_AUTO_BTN)
        // The auto button turns auto-buy off.
        assertFalse(PrefsManager.isAutoBuy())
        tapPanel(view, PageLoader.TOUCH_BUY_ONE_BTN)
        // Buying one chapter with too few coins opens the cache dialog and spends nothing.
        assertTrue(ShadowDialog.getLatestDialog() is CacheChaptersDialog)
        assertEquals("10", coins())
        assertTrue(backend.get("search/chapters?nid=5").contains("\"isvip\":1"))   // chapter 5 alone, not bought
    }

    @Test
    fun cachingBuysTheRestInOneRequestThenItReadsOfflineAndTheCoinsFollow() {
        backend.login("13800000007")
        // With auto-buy off, opening chapter 4 shows its pay panel.
        PrefsManager.setAutoBuy(false)
        val (reader, view) = open(4)
        assertEquals("第四章 回信", view.getHeadLine().trim())
        reader.findViewById<View>(R.id.tvBookReadDownload).performClick()
        (ShadowDialog.getLatestDialog() as CacheChaptersDialog).findViewById<View>(R.id.llChache20).performClick()
        // Polls until chapter 5's file is cached, which marks the end of the purchase.
        waitFor { CacheManager.getInstance().getChapterFile(5, 5) }
        // Chapters 4 and 5 at 20 each take the balance from 50 to 10.
        assertEquals("10", coins())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMineTabView).performClick()
        // The mine tab's label starts at 0, so the wait is for the loaded value.
        assertEquals("10", waitFor { main.findViewById<TextView>(R.id.mBookCionNumTv).text.toString().takeIf { it != "0" } })
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val records = account.findViewById<RecyclerView>(R.id.mRecordRv)
        // The account records must include a row for the bought book.
        waitFor { (0 until records.childCount).map { records.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.mBookNameTv)?.text == "雾城来信" } }

        // With the backend stopped, chapter 5 opens from the cache and shows its text.
        backend.stop()
        assertEquals("门外站着的是一个撑伞的女人，伞上落满了雾水。", open(5).second.getHeadLine().trim())
    }
}
