/*
 * Opens BookIntroAct from the home tab's row for 青云剑歌, after the shelf tab has loaded the guest's
 * shelf into XsApp.bookList. It checks a catalog of 3 entries and the source and update labels.
 * The shelf button must remove and then re-add book 1 on both the backend and bookList, and tvRead
 * must start ReadActivity.
 */
package com.ixdatia.browser.page.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.read.ReadActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookIntroActTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * The comma after 1 keeps ids such as 10 from matching; both the server list and the in-memory
     * bookList must hold book 1.
     */
    private fun onShelf() = backend.get("book/shelf_list").contains("\"book_id\":1,") && XsApp.getInstance().bookList.any { it.book_id == 1 }

    @Test
    fun homeBookRowOpensTheIntroWhoseShelfButtonRemovesAndAddsOnTheBackend() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UserManager.isLogin().takeIf { it } }
        main.findViewById<View>(R.id.mShuJiaTabView).performClick()
        // Opening the shelf tab first puts book 1 into bookList before the intro opens and its
        // button is read.
        waitFor { XsApp.getInstance().bookList?.firstOrNull { it.book_id == 1 } }
        main.findViewById<View>(R.id.mHomeTabView).performClick()
        val list = main.findViewById<RecyclerView>(R.id.mRcView)
        // Looks through the laid-out rows of mRcView for the one titled 青云剑歌 and clicks its
        // originalView.
        waitFor {
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvTopicTitle)?.text == "青云剑歌" }
        }.findViewById<View>(R.id.originalView).performClick()
        val intent = waitFor { startedActivity().takeIf { it.component!!.className == BookIntroAct::class.java.name } }

        val intro = Robolectric.buildActivity(BookIntroAct::class.java, intent).setup().get()
        val catalog = intro.findViewById<RecyclerView>(R.id.rvCatalog)
        waitFor { catalog.adapter!!.itemCount.takeIf { it == 3 } }
        assertEquals("星阅原创", intro.findViewById<TextView>(R.id.mSource).text.toString())
        // Only the prefix of the update line is checked.
        assertEquals(true, intro.findViewById<TextView>(R.id.mUpdateTv).text.startsWith("更新- "))
        val join = intro.findViewById<TextView>(R.id.tvJoin)
        assertEquals("移出书架", join.text.toString())
        join.performClick()
        // Both the server list and the button text must change; takeIf turns false into null.
        waitFor { (!backend.get("book/shelf_list").contains("\"book_id\":1,") && join.text == "加入书架").takeIf { it } }
        // Removal also drops the book from XsApp's in-memory bookList.
        assertEquals(false, XsApp.getInstance().bookList.any { it.book_id == 1 })
        join.performClick()
        waitFor { onShelf().takeIf { it } }

        intro.findViewById<View>(R.id.tvRead).performClick()
        assertEquals(ReadActivity::class.java.name, startedActivity().component!!.className)
    }
}
