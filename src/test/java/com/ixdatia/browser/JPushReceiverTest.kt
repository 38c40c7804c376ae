/*
 * Sends the broadcasts the JPush SDK would send and checks what the app does with them. A type-2
 * message marks a shelf book as new, an opened notification starts the screen its type names, and
 * a type-4 custom message brings up a prompt. A fresh Backend for each test clears stored
 * preferences, resets the default EventBus and points BookApi at a new server, which tearDown
 * stops.
 */
package com.ixdatia.browser

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.feedback.FeedbackListActivity
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.main.mine.MineView
import com.ixdatia.browser.page.main.shujia.ShujiaView
import com.ixdatia.browser.page.original.OriginalDetailActivity
import com.ixdatia.browser.page.pushprompt.PushPromptActivity
import com.ixdatia.browser.page.snatch.SnatchAct
import com.ixdatia.browser.page.snatch.SnatchHistoryRecordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JPushReceiverTest {
    /**
     * Built anew for each test method, so every test starts logged out against its own server.
     */
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /** What the JPush SDK broadcasts (as the start driver's `push` command does). */
    private fun push(action: String, extras: String) = RuntimeEnvironment.getApplication().sendBroadcast(
        Intent("cn.jpush.android.intent.$action").addCategory("com.ixdatia.browser").putExtra("cn.jpush.android.EXTRA", extras))

    /**
     * Builds the main screen and waits for the guest sign-in through the backend. It then switches
     * to the shelf tab and waits until XsApp's book list holds exactly two books.
     */
    private fun mainOnShelf(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UserManager.isLogin().takeIf { it } }
        main.findViewById<android.view.View>(R.id.mShuJiaTabView).performClick()
        waitFor { XsApp.getInstance().bookList.takeIf { it.size == 2 } }
        return main
    }

    @Test
    fun aMessageOfType2MarksTheShelfBookAsHavingNews() {
        val list = mainOnShelf().findViewById<RecyclerView>(R.id.rvShuJia)
        fun newMarks() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.tvNew)?.isShown == true }
            .map { it.findViewById<TextView>(R.id.tvBookName).text.toString() }
        // Waits for rows so that the following empty check is made against a laid-out shelf, not
        // an empty RecyclerView.
        waitFor { list.childCount.takeIf { it > 0 } }
        assertEquals(listOf<String>(), newMarks())
        push("MESSAGE_RECEIVED", """{"type":2,"id":1}""")
        // Only the book with id 1 is expected to gain the mark; waitFor retries until some row
        // shows it.
        assertEquals(listOf("青云剑歌"), waitFor { newMarks().takeIf { it.isNotEmpty() } })
    }

    @Test
    fun anOpenedNotificationRoutesByType() {
        val main = mainOnShelf()
        fun opened(extras: String): Intent {
            push("NOTIFICATION_OPENED", extras)
            // The receiver starts activities from outside an activity, so each started intent must
            // carry FLAG_ACTIVITY_NEW_TASK.
            return startedActivity().also { assertTrue(it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) }
        }
        // Type 1 routes on sourceStatus: 1 opens the original detail screen, 0 the book intro with
        // a Book extra named as the backend gives id 2.
        assertEquals(OriginalDetailActivity::class.java.name, opened("""{"type":1,"id":1,"sourceId":1,"sourceStatus":1}""").component!!.className)
        val intro = opened("""{"type":1,"id":2,"sourceId":2,"sourceStatus":0}""")
        assertEquals(BookIntroAct::class.java.name, intro.component!!.className)
        assertEquals("星河渡", (intro.getSerializableExtra("BOOK") as com.ixdatia.browser.bean.Books.Book).name)
        val mine = opened("""{"type":6}""")
        assertEquals(MainActivity::class.java.name, mine.component!!.className)
        // Android brings the running main screen forward (singleTask), it gets no second instance
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().packageManager.resolveActivity(mine, 0)!!.activityInfo.launchMode)
        // The running main screen switches its page on the same instance, so the reference kept
        // from mainOnShelf now shows the mine page.
        assertTrue(main.currentPage is MineView)
        opened("""{"type":2}""")
        assertTrue(main.currentPage is ShujiaView)
        // Types 3, 4 and 5 each start their own screen.
        assertEquals(SnatchAct::class.java.name, opened("""{"type":3}""").component!!.className)
        assertEquals(SnatchHistoryRecordActivity::class.java.name, opened("""{"type":4}""").component!!.className)
        assertEquals(FeedbackListActivity::class.java.name, opened("""{"type":5}""").component!!.className)
    }

    @Test
    fun aCustomMessageOfType4IsPromptedOnTheMainScreen() {
        // main screens of earlier tests are still subscribed to the default bus: this test's one alone takes the event
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        push("MESSAGE_RECEIVED", """{"type":4,"desc":"新书上架，快来看看"}""")
        // The message starts PushPromptActivity, and building it from that started intent is what
        // shows the dialog with the desc text.
        val prompt = Robolectric.buildActivity(PushPromptActivity::class.java, startedActivity()).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("新书上架，快来看看", dialog.findViewById<TextView>(R.id.tv_desc).text.toString())
        dialog.findViewById<android.view.View>(R.id.view_confirm).performClick()
        // Running the looper lets the work queued by the confirm click finish the prompt activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prompt.isFinishing)
    }
}
