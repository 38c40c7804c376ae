/*
 * Signs in today on CalendarSignActivity, which raises the shown sign count to 1. It then tries to
 * make up yesterday's missed day and expects the 余额不足 toast, with the account created by
 * backend.login().
 */
package com.ixdatia.browser.page.calendarsign

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CalendarSignTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun signsTodayAndRefusesAMakeUpSignWithoutBalance() {
        // assumeTrue skips the test instead of failing it on the first of the month.
        assumeTrue(LocalDate.now().dayOfMonth >= 2)   // yesterday is a missed day of this month
        backend.login()
        val calendar = Robolectric.buildActivity(CalendarSignActivity::class.java).setup().get()
        // mouthSignInfo is null until the month's data has loaded; its weeks field is used for the
        // grid position below.
        waitFor { calendar.mouthSignInfo }
        calendar.findViewById<TextView>(R.id.mSignTv).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "签到成功" } }
        assertEquals("1", calendar.findViewById<TextView>(R.id.mSignNumTv).text.toString())

        val grid = calendar.findViewById<RecyclerView>(R.id.mSignListRc)
        // The grid position is day - 1 + 6 + weeks; for example, on day 10 with weeks 3 it is 9 +
        // 6 + 3 = 18.
        val yesterday = LocalDate.now().dayOfMonth - 1 + 6 + calendar.mouthSignInfo!!.weeks.toInt()
        // Scrolling and then idling the main looper binds that position, so
        // findViewHolderForAdapterPosition does not return null.
        grid.scrollToPosition(yesterday)
        shadowOf(Looper.getMainLooper()).idle()
        grid.findViewHolderForAdapterPosition(yesterday)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as SupplementDialog).findViewById<TextView>(R.id.mSupplementTv).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "余额不足" } }
    }
}
