/*
 * Covers the original tab. The first test waits for the topic cache written by the home feed's
 * page 1 and for the guest login, then checks that a topic title shows, that the top card opens
 * OriginalTopicActivity with topic_id 3, and that a hot book opens BookIntroAct. The second checks
 * the cache rule: a guest sign-in keeps the cached feed, and a phone login over the guest removes
 * it.
 */
package com.ixdatia.browser.page.main.original

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.TopicBean
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.detail.viewWith
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.original.OriginalTopicActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class OriginalViewTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Climbs from a view to the item row directly under the RecyclerView, whose click is fired;
     * the cast fails if no ancestor sits directly under a RecyclerView.
     */
    private fun row(view: View): View = if (view.parent is RecyclerView) view else row(view.parent as View)

    @Test
    fun theFirstStartsFeedTopicsShowAndTheTopCardAndAHotBookOpenTheirPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { AppPrefs.getOriGood() }   // the home feed's page 1 writes the topic cache
        waitFor { UserManager.isLogin().takeIf { it } }   // and the first start's guest login keeps it
        main.findViewById<View>(R.id.mOriginalTabView).performClick()
        val page = main.findViewById<View>(R.id.recyclerView)
        waitFor { viewWith(page, R.id.tvTopicTitle, "断剑为何不重铸") }
        row(waitFor { viewWith(page, R.id.tvAna, "夏日征文：写下你的晚风") }).performClick()
        // Skips any other started intents until the topic screen's intent comes up.
        val topic = waitFor { startedActivity().takeIf { it.component!!.className == OriginalTopicActivity::class.java.name } }
        // 0 is returned if the extra is missing, which fails the check.
        assertEquals(3, topic.getIntExtra("topic_id", 0))
        row(waitFor { viewWith(page, R.id.tvBookName, "青云剑歌") }).performClick()
        assertEquals(BookIntroAct::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun aLoginKeepsTheCachedFeedOnlyWhenNoAccountWasSignedIn() {
        AppPrefs.saveOriGood(listOf(TopicBean()))   // the home feed, saved before the first start's guest login answers
        backend.signIn()   // the device's guest account, with no account before it
        assertEquals(1, AppPrefs.getOriGood()?.size)
        backend.login()   // a phone account over the guest: the guest's cached answers go
        assertNull(AppPrefs.getOriGood())
    }
}
