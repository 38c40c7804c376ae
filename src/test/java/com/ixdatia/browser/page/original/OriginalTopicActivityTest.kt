/*
 * Follows a topic from the home list to its page and its comments, checking each action against
 * the backend's topic responses. The home screen must finish logging in before the row is tapped;
 * the topic and comment screens are then built from the intents that each click started. Praise
 * and comment likes are toggled and read back on screen, and for the topic also from the backend.
 */
package com.ixdatia.browser.page.original

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.settle
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.detail.moreComment.MoreOriginalCommentActivity
import com.ixdatia.browser.page.detail.viewWith
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OriginalTopicActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun homeTopicRowOpensTheTopicWhosePraiseAndCommentsReachTheBackend() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The praise below needs a logged-in user, so the test waits for the home screen's login.
        waitFor { UserManager.isLogin().takeIf { it } }
        val list = main.findViewById<RecyclerView>(R.id.mRcView)
        // viewWith finds the view under the list with the given id and text; clicking it opens the
        // topic.
        waitFor { viewWith(list, R.id.originalView, "断剑为何不重铸") }.performClick()
        // Waits for the topic's intent in particular, since other intents may have been started
        // first.
        val intent = waitFor { startedActivity().takeIf { it.component!!.className == OriginalTopicActivity::class.java.name } }
        val topic = Robolectric.buildActivity(OriginalTopicActivity::class.java, intent).setup().get()
        val root = topic.window.decorView
        waitFor { viewWith(root, R.id.titleTv, "断剑为何不重铸") }
        topic.findViewById<View>(R.id.likeLayout).performClick()
        waitFor { viewWith(root, R.id.likeTv, "1") }
        // Praise goes from 0 to 1, and the backend marks the topic as praised by this user.
        assertEquals(true, backend.get("topic/getTopicInfo?topic_id=2").contains("\"praised_num\":1,\"is_praised\":1"))
        topic.findViewById<View>(R.id.readTv).performClick()
        // The read button starts the intro screen; the first started intent that is not the
        // topic's is taken.
        assertEquals(BookIntroAct::class.java.name,
            waitFor { startedActivity().takeIf { it.component!!.className != OriginalTopicActivity::class.java.name } }.component!!.className)

        topic.findViewById<View>(R.id.commentLayout).performClick()
        val comments = Robolectric.buildActivity(MoreOriginalCommentActivity::class.java, startedActivity()).setup().get()
        val commentsRoot = comments.window.decorView
        var row = waitFor { viewWith(commentsRoot, R.id.mContentTv, "少年自己就是那把剑，说得对。") }
        // Climbs from the comment text to the ancestor that holds the like icon, which is the
        // whole row.
        while (row.findViewById<View>(R.id.mLikeIv) == null) row = row.parent as View
        row.findViewById<View>(R.id.mLikeIv).performClick()
        waitFor { row.findViewById<TextView>(R.id.mLikeNumTv).text.takeIf { it == "1" } }
        // After rebinding the count must still be 1; settle gives the redraw time to finish before
        // the check.
        comments.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.notifyDataSetChanged()   // bound again, the row keeps the like
        settle(300)
        assertEquals("1", row.findViewById<TextView>(R.id.mLikeNumTv).text.toString())
        row.findViewById<View>(R.id.mLikeIv).performClick()   // and a second tap withdraws it
        waitFor { viewWith(commentsRoot, R.id.mLikeNumTv, "0") }
        comments.findViewById<View>(R.id.mCommentRl).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mWriteCommentContentEt).setText("想读这本")
        dialog.findViewById<View>(R.id.mWriteCommentSendTv).performClick()
        waitFor { viewWith(commentsRoot, R.id.mContentTv, "想读这本") }
        // The new comment makes two in all for topic 2.
        assertEquals(true, backend.get("topic/commentList?topic_id=2").contains("\"total_number\":2"))
    }
}
