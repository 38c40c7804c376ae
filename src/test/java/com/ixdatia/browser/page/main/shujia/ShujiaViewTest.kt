/*
 * Covers the shelf tab of MainActivity against the backend. The tests check that the shelf reloads
 * when a phone login or a logout is posted, that a cached has_new flag survives the start-up load,
 * and that rows show read state and open the reader, the book page or search by kind. They also
 * check that the menu's mode switch is stored and turns the list into a grid, that the cover
 * banner opens the mall, and that the praise prompt follows the reading-time and weekly rules.
 * shelf() is the entry point for each test: it waits for the guest login and then selects the
 * shelf tab.
 */
package com.ixdatia.browser.page.main.shujia

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.bookshelfedit.BookShelfEditActivity
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.mall.MallActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShujiaViewTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Waits for the guest login before selecting the tab, so the shelf is loaded for a signed-in
     * account.
     */
    private fun shelf(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UserManager.isLogin().takeIf { it } }
        main.findViewById<View>(R.id.mShuJiaTabView).performClick()
        return main
    }

    /**
     * All rows now laid out in rvShuJia, in screen order.
     */
    private fun rows(main: Activity): List<View> = main.findViewById<RecyclerView>(R.id.rvShuJia).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * findViewById is not null-checked, so every row must have a tvBookName; rows with empty text
     * are dropped.
     */
    private fun names(main: Activity) = rows(main).map { it.findViewById<TextView>(R.id.tvBookName).text.toString() }.filter { it.isNotEmpty() }.toSet()

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun shelfReloadsAfterLoginAndLogout() {
        val main = shelf()
        // The guest starts with these two books.
        waitFor { names(main).takeIf { it == setOf("青云剑歌", "长安月下") } }
        backend.get("book/add_shelf?book_id=4")     // the guest's shelf changes on the backend alone

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.mLoginTelEt).setText("13800000011")
        login.findViewById<View>(R.id.getCodeBt).performClick()
        // The code is read from the backend's server once the request reaches it.
        login.findViewById<EditText>(R.id.mLoginCodeEt).setText(waitFor { backend.server.verifyCode("13800000011") })
        login.findViewById<View>(R.id.mLoginBtn).performClick()
        // The phone login reloads the shelf, and the test waits for exactly these three titles.
        waitFor { names(main).takeIf { it == setOf("青云剑歌", "长安月下", "晚风与你") } }

        backend.get("book/add_shelf?book_id=2", token = "")     // the device's guest account again
        UserManager.logout()        // as FunUtils does when the session ends
        EventManager.postLoginEvent(false)
        // Posting a logged-out login event makes the shelf load again, now as the guest.
        waitFor { names(main).takeIf { "星河渡" in it } }
    }

    @Test
    fun theStartUpShelfKeepsTheLocalHasNewFlags() {
        // Takes the token out of the user/info reply; !! fails the test if no token field matches.
        val token = Regex("\"token\":\"(\\w+)\"").find(backend.get("user/info"))!!.groupValues[1]
        PrefsManager.setUserToken(token)    // a later run: the guest account and the shelf it cached
        AppPrefs.saveShujiaBooks(listOf(Books.Book().apply { book_id = 1; has_new = 1 }))
        val main = shelf()
        // The row comes from the backend, which has no has_new for book 1, so the badge can only
        // come from the cached entry.
        val row = waitFor { rows(main).firstOrNull { text(it, R.id.tvBookName) == "青云剑歌" } }   // the backend's copy
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvNew).visibility)
    }

    @Test
    @Config(qualifiers = "h1200dp")     // all four rows on screen
    fun itemsShowTheReadStateAndRouteByKind() {
        backend.get("book/add_shelf?bookids=2,4")   // 2 is expired, 4 recommended (books.json)
        val main = shelf()
        waitFor { names(main).takeIf { it.size == 4 } }
        val byName = { name: String -> rows(main).first { text(it, R.id.tvBookName) == name } }
        // The read-state label before the book has been opened.
        assertEquals("未读", text(byName("青云剑歌"), R.id.tvReadedChapter))

        byName("青云剑歌").performClick()
        val reader = Robolectric.buildActivity(ReadActivity::class.java, startedActivity()).setup().get()
        // Waits until the reader has saved a chapter title for book 1 under Book_1.
        val chapter = waitFor { SPUtils.getInstance().getString("Book_1").takeIf { it.startsWith("第") } }
        reader.finish()
        AddressSelection.notifyBookShelfChanged()   // as the reader's start does, a second after (the test's reader is slower)
        // After the refresh the label must name the saved chapter: for example, a saved title 第1章
        // gives 已读：第1章.
        waitFor { text(byName("青云剑歌"), R.id.tvReadedChapter).takeIf { it == "已读：$chapter" } }

        byName("晚风与你").performClick()
        // This title opens the book page.
        assertEquals(BookIntroAct::class.java.name, startedActivity().component!!.className)
        byName("星河渡").performClick()
        // This title opens search with its own name as the search word.
        assertEquals("星河渡", startedActivity().getStringExtra("search_word"))
        rows(main).last().performClick()
        assertEquals(SearchActivity::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun menuSwitchesModeKeptForBothReadersAndOpensEdit() {
        // AppPrefs and PrefsManager must read the same shelf mode before any change.
        assertEquals(AppPrefs.getShelfMode(), PrefsManager.getShelfMode())
        val main = shelf()
        waitFor { names(main).takeIf { it.isNotEmpty() } }
        // Each call opens the menu again and returns the content of the newest popup window.
        val menu = {
            main.findViewById<View>(R.id.tvEditBook).performClick()
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        }
        assertEquals("封面模式", menu().findViewById<TextView>(R.id.tv_shelfmode).text.toString())
        menu().findViewById<View>(R.id.ll_shelfmode).performClick()
        // The switch is stored as grid.
        assertEquals("grid", PrefsManager.getShelfMode())
        val again = shelf()
        // A fresh shelf reads the stored mode and lays out a grid.
        assertTrue(again.findViewById<RecyclerView>(R.id.rvShuJia).layoutManager is android.support.v7.widget.GridLayoutManager)
        main.findViewById<View>(R.id.tvEditBook).performClick()
        // The first screen's menu is opened again, this time for its manage row.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ll_shelfmanage).performClick()
        assertEquals(BookShelfEditActivity::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun coverBannerOpensTheMall() {
        val main = shelf()
        // Waits until the banner has been cached before the cover is tapped.
        waitFor { AppPrefs.getShujiaBanner() }
        main.findViewById<View>(R.id.sdvCover).performClick()
        assertEquals(MallActivity::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun praisePromptAfterAnHourOfReadingStoresTheAnswers() {
        backend.get("book/add_readtime?read_time=3700")    // 61 minutes today
        val main = shelf()
        // Switching away from the shelf tab and back gives the shelf another chance to show the
        // prompt; the lambda returns the praise dialogs now showing.
        val praises = {
            main.findViewById<View>(R.id.mHomeTabView).performClick()
            main.findViewById<View>(R.id.mShuJiaTabView).performClick()
            ShadowDialog.getShownDialogs().filterIsInstance<PraiseDialog>().filter { it.isShowing }
        }
        val later = waitFor { praises().firstOrNull() }    // once the shelf has fetched today's read time
        later.findViewById<View>(R.id.viewLeft).performClick()
        // The left button records the current time under RECORD_WEEK, and the prompt is not shown
        // again right after.
        assertTrue(System.currentTimeMillis() - SPUtils.getInstance().getLong(PraiseDialog.RECORD_WEEK) < 60_000)
        assertTrue(praises().isEmpty())

        // Moves the record back 8 days (8 × 24 × 3600000 = 691200000 ms), so the prompt may show
        // again.
        SPUtils.getInstance().put(PraiseDialog.RECORD_WEEK, System.currentTimeMillis() - 8 * 24 * 3600_000L)
        praises().single().findViewById<View>(R.id.viewRight).performClick()
        // The right button opens a market: URI and stores USER_PRAISE as true; after that the
        // prompt stays hidden.
        assertEquals("market", startedActivity().data!!.scheme)
        assertTrue(SPUtils.getInstance().getBoolean(PraiseDialog.USER_PRAISE))
        assertTrue(praises().isEmpty())
    }
}
