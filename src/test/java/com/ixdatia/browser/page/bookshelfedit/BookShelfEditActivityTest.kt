/*
 * Runs the shelf editor with a Backend running. MainActivity logs in and shows a shelf of two
 * books, and then BookShelfEditActivity selects and deletes them. The test checks select-all
 * toggling, the count shown in the delete button, and that delete with nothing selected opens no
 * dialog. Each confirmed delete must shrink both the shelf tab and the server's shelf list. Once
 * the shelf is empty, the error view's button must open search.
 */
package com.ixdatia.browser.page.bookshelfedit

import android.app.AlertDialog
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BookShelfEditActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun deleteAsksThenRemovesTheBooksOnTheBackendAndTheShelf() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // takeIf yields null until isLogin is true, so the shelf tab is opened only after login.
        waitFor { UserManager.isLogin().takeIf { it } }
        main.findViewById<View>(R.id.mShuJiaTabView).performClick()
        val shelf = main.findViewById<RecyclerView>(R.id.rvShuJia)
        waitFor { shelf.childCount.takeIf { it == 3 } }     // two books and the add tile

        val edit = Robolectric.buildActivity(BookShelfEditActivity::class.java).setup().get()
        // Idling the main looper runs the editor's posted work, so the grid rows exist before they
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = edit.findViewById<RecyclerView>(R.id.rvEdit)
        val select = edit.findViewById<TextView>(R.id.tv_sel)
        val delete = edit.findViewById<TextView>(R.id.tv_del)
        delete.performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())    // nothing selected: refused
        select.performClick()
        // Select-all picks both books, so the button reads 删除(2).
        assertEquals("删除(2)", delete.text.toString())
        grid.getChildAt(0).performClick()   // one dropped from the whole: the button offers 全选 again
        assertEquals("全选", select.text.toString())
        // The second tap re-selects the row, restoring the whole selection. The next select-all
        // click then clears everything, giving 删除(0).
        grid.getChildAt(0).performClick()
        select.performClick()
        assertEquals("删除(0)", delete.text.toString())
        grid.getChildAt(0).performClick()
        assertEquals("删除(1)", delete.text.toString())
        // confirm clicks delete and then the positive button of the dialog that opens, so both
        // deletions below go through the confirmation.
        val confirm = { delete.performClick(); ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        confirm()
        // One book left: the shelf shows it plus the add tile, giving 2 children, and the server's
        // list must hold a single "book_id" key.
        waitFor { shelf.childCount.takeIf { it == 2 } }
        assertEquals(1, Regex("\"book_id\"").findAll(backend.get("book/shelf_list")).count())

        // Select-all now picks the only remaining book, and confirming deletes it.
        select.performClick()
        confirm()
        waitFor { backend.get("book/shelf_list").takeIf { it.contains("\"result\":[]") } }
        // With an empty shelf, the ctlNetError view becomes visible, and its tvbutton must start
        // SearchActivity.
        waitFor { main.findViewById<View>(R.id.ctlNetError).takeIf { it.visibility == View.VISIBLE } }
        main.findViewById<View>(R.id.tvbutton).performClick()
        assertEquals(SearchActivity::class.java.name, startedActivity().component!!.className)
    }
}
