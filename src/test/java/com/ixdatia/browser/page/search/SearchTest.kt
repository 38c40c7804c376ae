/*
 * Starts from the home search box and checks hot words, an empty search, suggestions, a search by
 * author with paging to the end, a search by name from a hot word, and an empty result. It then
 * checks the search history and how single entries and the whole history are deleted. Hot words
 * and history rows share the mHitRv list, while suggestions and results share mRstRv. The searches
 * build up the history in order, and the final assertions depend on that.
 */
package com.ixdatia.browser.page.search

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.confirm
import com.ixdatia.browser.Backend.Companion.texts
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun hotWordsHistoryAndPagedResultsFromTheHomeSearchBox() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The search screen needs the hot words stored before it opens, so the test waits until
        // AppPrefs holds them.
        waitFor { AppPrefs.getSearchHot() }
        main.findViewById<View>(R.id.mSearchTv).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, startedActivity()).setup().get()
        val hits = search.findViewById<RecyclerView>(R.id.mHitRv)
        val results = search.findViewById<RecyclerView>(R.id.mRstRv)
        val input = search.findViewById<EditText>(R.id.mSearchContentEt)
        // The four hot words keep the order the list shows them in.
        assertEquals(listOf("青云剑歌", "长安月下", "星河渡", "晚风与你"), texts(hits, R.id.tv_search))

        // With no text, the search action shows a toast and adds nothing to the history.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), texts(hits, R.id.tvWord))

        input.setText("星")   // suggestions, then a search by author
        // The first suggestion for 星 is 星河渡. Suggestions never enter the history.
        assertEquals("星河渡", waitFor { texts(results, R.id.tv_auto_complete).firstOrNull() })
        input.setText("苏远")
        // With text in the box, the mCancelTv click runs the search.
        search.findViewById<View>(R.id.mCancelTv).performClick()
        assertEquals("星河渡", waitFor { texts(results, R.id.tvName).firstOrNull() })
        // The private mListener field is read by reflection so that onLoadMore can be called
        // directly, as a scroll to the bottom would.
        val loader = RefreshLoadLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (loader.get(search.findViewById(R.id.mRstRll)) as RefreshLoadLayout.RefreshLoadListener).onLoadMore()
        // The author has only one page of results, so the next load ends with the "已经到底部了" toast.
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == "已经到底部了" } }

        // Clearing the input brings back the hot words and history.
        search.findViewById<View>(R.id.mClearInputView).performClick()
        (0 until hits.childCount).map { hits.getChildAt(it) }   // the hot word 长安月下 (hot words rank by searches): a search by name
            .first { it.findViewById<TextView>(R.id.tv_search)?.text == "长安月下" }.performClick()
        waitFor { texts(results, R.id.tvName).firstOrNull()?.takeIf { it == "长安月下" } }   // the earlier search's rows go first
        input.setText("无此书")
        search.findViewById<View>(R.id.mCancelTv).performClick()
        // A name with no match shows mNoDataView.
        waitFor { search.findViewById<View>(R.id.mNoDataView).takeIf { it.visibility == View.VISIBLE } }

        search.findViewById<View>(R.id.mClearInputView).performClick()
        // History lists the newest search first: the three searches 苏远, 长安月下, 无此书 come back
        // reversed.
        assertEquals(listOf("无此书", "长安月下", "苏远"), texts(hits, R.id.tvWord))
        // Child indexes count laid-out rows from the top, past the hot words and any headers.
        // Child 7 is the 长安月下 row, as the next assertion shows. A long click followed by
        // confirming the dialog deletes that entry alone.
        hits.getChildAt(7).performLongClick()
        confirm()
        assertEquals(listOf("无此书", "苏远"), texts(hits, R.id.tvWord))
        // Child 5 holds the iv_search_item_title icon. Confirming its dialog clears the whole
        // history, both on screen and in AppPrefs.
        hits.getChildAt(5).findViewById<View>(R.id.iv_search_item_title).performClick()
        confirm()
        assertEquals(emptyList<String>(), texts(hits, R.id.tvWord) + AppPrefs.getSearchHistory())
    }
}
