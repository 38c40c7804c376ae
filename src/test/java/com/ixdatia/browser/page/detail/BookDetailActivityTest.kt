/*
 * UI tests of BookDetailActivity with a Backend running. They cover the book info, similar books
 * and the hottest comment, the share dialog, the shelf button, and writing, liking and replying to
 * comments. Each test opens the page through openDetail. The top-level helpers descendants and
 * viewWith search the whole view tree, because many targets sit inside lists and dialogs.
 */
package com.ixdatia.browser.page.detail

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Every view under [root], depth first. */
fun descendants(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { descendants(root.getChildAt(it)) } else emptyList()

/** The first visible view under [root] with this id whose text (or a TextView child's) is [text]. */
fun viewWith(root: View, id: Int, text: String? = null): View? = descendants(root).firstOrNull { v ->
    v.id == id && v.isShown && (text == null || descendants(v).any { (it as? TextView)?.text?.toString() == text })
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")   // a tall screen: the whole page is laid out
class BookDetailActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Logs in through MainActivity first. start only records an intent; that intent is picked out
     * by class name and replayed into a built BookDetailActivity, so its extras reach the page.
     */
    private fun openDetail(bookId: Int): BookDetailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UserManager.isLogin().takeIf { it } }
        BookDetailActivity.start(main, bookId)
        val intent = waitFor { startedActivity().takeIf { it.component!!.className == BookDetailActivity::class.java.name } }
        return Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun detailShowsTheBookAndItsSimilarBooksAndSharesThroughTheStandIn() {
        val detail = openDetail(1)
        val root = detail.window.decorView
        // viewWith requires isShown, so the name must be visible, not just set.
        waitFor { viewWith(root, R.id.tv_book_name, "青云剑歌") }
        waitFor { descendants(root).firstOrNull { (it as? TextView)?.text?.toString() == "星河渡" } }   // same category: similar
        waitFor { viewWith(root, R.id.mCommentContentTv, "少年一步一步上山，写得真踏实。") }   // the most liked: 最热书评
        // rectRight opens the share dialog. The click is sent to the parent view of the "微信"
        // label, not the TextView itself.
        root.findViewById<View>(R.id.rectRight).performClick()
        val share = ShadowDialog.getLatestDialog()
        waitFor { descendants(share.window!!.decorView).firstOrNull { (it as? TextView)?.text?.toString() == "微信" } }.let { it.parent as View }.performClick()
        // The share result is observed only through the 分享成功 toast.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "分享成功" } }
    }

    @Test
    fun theShelfButtonAddsToAndRemovesFromTheShelfTheTabShows() {
        val join = openDetail(1).findViewById<TextView>(R.id.tvJoinShuJia)
        waitFor { join.text.toString().takeIf { it == "移出书架" } }   // 青云剑歌 is on the guest's shelf
        join.performClick()
        waitFor { join.text.toString().takeIf { it == "加入书架" } }
        // After removal, the server's shelf list must no longer mention the book.
        assertFalse(backend.get("book/shelf_list").contains("青云剑歌"))
        join.performClick()
        waitFor { backend.get("book/shelf_list").takeIf { it.contains("青云剑歌") } }
        assertEquals("移出书架", join.text.toString())
    }

    @Test
    fun aCommentIsRefusedEmptyThenPostedListedLikedOnceAndRepliedTo() {
        val detail = openDetail(1)
        val root = detail.window.decorView
        waitFor { viewWith(root, R.id.mCommentContentTv, "希望不要太监。") }   // the newest
        val write = viewWith(root, R.id.mWriteCommentTv, "写书评")!!   // a finger on 写书评
        // The tap is a real down and up event at the centre of 写书评, dispatched to the decor view
        // using window coordinates, rather than a call to performClick.
        val xy = IntArray(2).also { write.getLocationInWindow(it) }
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, xy[0] + write.width / 2f, xy[1] + write.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()   // the click runs posted
        val dialog = ShadowDialog.getLatestDialog()
        // Sending with empty content must show 评论不能为空 and leave the dialog open.
        dialog.findViewById<View>(R.id.mWriteCommentSendTv).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "评论不能为空" } }
        assertTrue(dialog.isShowing)
        // Three stars are chosen before the text, and the server later reports star 3 for the
        // post.
        dialog.findViewById<View>(R.id.mWriteCommentStar3Iv).performClick()
        dialog.findViewById<EditText>(R.id.mWriteCommentContentEt).setText("一口气读完了")
        dialog.findViewById<View>(R.id.mWriteCommentSendTv).performClick()

        var row = waitFor { viewWith(root, R.id.mCommentContentTv, "一口气读完了") }
        // Climbs the parents up to the RecyclerView's direct child, so the like button and the
        // reply click below act on that comment's row.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.vPraseRect).performClick()
        // The server's newest comments must show agree_num 1, is_agree 1 and star 3 for the post.
        val posted = waitFor { backend.get("app/comment/newsCommnet?book_id=1").takeIf { it.contains("\"agree_num\":1,\"is_agree\":1,\"star\":3") } }
        // [^}]* keeps the match inside one JSON object, so the captured id belongs to the comment
        // with this text.
        val id = Regex("\"id\":(\\d+),[^}]*一口气读完了").find(posted)!!.groupValues[1]
        // A second agree for the same comment must not answer code 200, so a comment is liked only
        // once.
        assertEquals(false, backend.get("app/comment/agree?book_id=1&cid=$id").contains("\"code\":200"))

        row.performClick()   // a reply
        val reply = ShadowDialog.getLatestDialog()
        reply.findViewById<EditText>(R.id.mWriteCommentContentEt).setText("同感")
        reply.findViewById<View>(R.id.mWriteCommentSendTv).performClick()
        // The reply counts once any text on the page contains 同感 while the comment itself is still
        // shown.
        waitFor { viewWith(root, R.id.mCommentContentTv, "一口气读完了")?.takeIf { descendants(root).any { (it as? TextView)?.text?.contains("同感") == true } } }
    }
}
