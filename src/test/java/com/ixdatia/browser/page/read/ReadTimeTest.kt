/*
 * Checks that a book opened from the shelf and then left reports its read time, which completes a
 * reading task on the Backend test server. It also checks that sending the main activity to the
 * background reports the app's use time. Each server-side effect is polled through Backend.get
 * inside waitFor.
 */
package com.ixdatia.browser.page.read

import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.MainActivity
import android.support.v7.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadTimeTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun leavingTheReaderReportsTheTimeReadAndTheAppItsUseTime() {
        backend.login()
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = app.get()
        main.findViewById<android.view.View>(R.id.mShuJiaTabView).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rvShuJia)
        // The takeIf yields null until the shelf has more than one child, and the result is
        // non-null when performClick runs on it. The first child is then clicked, which opens that
        // book.
        waitFor { list.getChildAt(0)?.takeIf { list.childCount > 1 } }.performClick()
        backend.get("book/add_readtime?read_time=899")   // a second short of the 15 minutes of task 9
        // The reader is built from the intent that the shelf click started.
        val reader = Robolectric.buildActivity(ReadActivity::class.java, startedActivity()).setup()
        // Real time and Robolectric's shadow clock both move on by 1100 ms. That puts the session
        // past one second by either clock, so the seeded 899 is pushed over the threshold.
        Thread.sleep(1100)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100))
        // Pausing and stopping the reader is what sends its time to the server.
        reader.pause().stop()
        // The task list answers with the type 9 task in status 1 once the added read time is
        // counted.
        waitFor { backend.get("v12/ticket/taskList?type=0").takeIf { it.contains("\"type\":9,\"status\":1") } }
        // The locally stored read time must hold the session too: 1100 ms elapsed gives at least
        // 1000.
        assertTrue(AppPrefs.getReadTime()!!.readtime >= 1000)
        app.pause().stop()   // the app goes to the background: its use time is reported
        // The regex needs a first digit from 1 to 9 after "result":, so a result of 0 keeps the
        // wait going while 12 would match.
        waitFor { backend.get("v13/upgrade/addusetime?timelen=0").takeIf { Regex("\"result\":[1-9]").containsMatchIn(it) } }
    }
}
