package com.ixdatia.browser.page.read

import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.TaskManager
import com.ixdatia.browser.page.main.MainActivity
import android.support.v7.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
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
    fun leavingTheReaderReportsTheTimeReadAndAddsToTodaysTotal() {
        backend.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.mShuJiaTabView).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rvShuJia)
        waitFor { list.getChildAt(0)?.takeIf { list.childCount > 1 } }.performClick()
        val reader = Robolectric.buildActivity(ReadActivity::class.java, startedActivity()).setup()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16))
        reader.pause().stop()
        waitFor { backend.get("book/week_readtime").takeIf { it.contains("\"read_time\":16") } }
        assertEquals(16L, TaskManager.getReadTime())
        assertEquals(true, backend.get("v12/ticket/taskList?type=0").contains("\"type\":9,\"status\":1"))
    }
}
