/*
 * Opens the ticket page for a logged-in user who has signed once. It checks that the default tab
 * lists that one ticket, that the count shown comes from the TICKET extra, that the used tab is
 * empty, and that the more-tickets button starts the task centre.
 */
package com.ixdatia.browser.page.ticket

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.task.TaskCenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun tabsListTheTicketsByStateAndMoreOpensTheTaskCentre() {
        backend.login()
        // One sign grants one ticket record, the single row the first tab waits for.
        backend.get("app/ticket/savesign")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), TicketActivity::class.java).putExtra(TicketActivity.TICKET, "50")
        val tickets = Robolectric.buildActivity(TicketActivity::class.java, intent).setup().get()
        val list = tickets.findViewById<RecyclerView>(R.id.mTicketsRv)
        waitFor { list.adapter!!.itemCount.takeIf { it == 1 } }
        // The count is the extra's text as passed, not a server figure.
        assertEquals("50", tickets.findViewById<TextView>(R.id.mTicketsCountTv).text.toString())
        tickets.findViewById<TextView>(R.id.mUsedTicketsBtn).performClick()
        waitFor { list.adapter!!.itemCount.takeIf { it == 0 } }
        tickets.findViewById<TextView>(R.id.mMoreTicketsBtn).performClick()
        assertEquals(TaskCenterActivity::class.java.name, startedActivity().component!!.className)
    }
}
