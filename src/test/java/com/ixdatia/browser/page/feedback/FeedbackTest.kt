/*
 * Drives the feedback flow against the test Backend: an empty submit is refused with a toast, a
 * filled one is posted and closes the form, and the feedback list then shows the entry with its
 * reply. The unread-reply flag arrives over the default EventBus as FeedBackFlagEvent, and this
 * test collects it in flags while it is registered. The flag must reach 1 after
 * MainActivity.loadFeedBackFlag() and drop back to 0 once the list screen is destroyed.
 */
package com.ixdatia.browser.page.feedback

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.FeedBackFlagEvent
import com.ixdatia.browser.page.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val backend = Backend()
    /**
     * Every flag value heard on the bus, in arrival order; only the latest is checked.
     */
    private val flags = mutableListOf<Int>()

    @After
    fun tearDown() {
        // EventBus.getDefault() is a process-wide singleton, so without this the instance would
        // keep receiving events in later tests.
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    @Subscribe
    fun onFlag(event: FeedBackFlagEvent) {
        flags += event.flag
    }

    @Test
    fun feedbackIsPostedListedWithTheReplyAndLightsTheFlagUntilRead() {
        backend.signIn()
        EventBus.getDefault().register(this)
        val form = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        form.findViewById<View>(R.id.feedback_submit).performClick()
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        form.findViewById<EditText>(R.id.feedback_cotent).setText("目录加载太慢")
        form.findViewById<View>(R.id.feedback_submit).performClick()
        // The form finishing is the only sign the test takes that the post went through.
        waitFor { form.isFinishing.takeIf { it } }

        MainActivity.loadFeedBackFlag()
        assertEquals(1, waitFor { flags.lastOrNull() })
        val list = Robolectric.buildActivity(FeedbackListActivity::class.java).setup()
        val rows = list.get().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The first row may be laid out before it is bound, so the test waits until it has a
        // user_content view.
        val row = waitFor { rows.getChildAt(0)?.takeIf { it.findViewById<TextView>(R.id.user_content) != null } }
        assertEquals("目录加载太慢", row.findViewById<TextView>(R.id.user_content).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.serviceLayout).visibility)
        list.destroy()
        // Destroying the list is what sends 0; takeIf skips the earlier 1 still at the end of
        // flags.
        assertEquals(0, waitFor { flags.lastOrNull()?.takeIf { it == 0 } })
    }
}
