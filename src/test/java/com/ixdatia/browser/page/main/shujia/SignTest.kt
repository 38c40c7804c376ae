/*
 * Covers the daily sign-in. The first test checks that a new day's start shows a sign dialog with
 * today's and tomorrow's rewards, that a second start the same day shows none, and that a flagged
 * refresh pays a new account's 10-coin login reward once. The second checks that the shelf shows
 * tomorrow's reward, the week's reading minutes, and sends a signed-out user to the login screen.
 */
package com.ixdatia.browser.page.main.shujia

import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.settle
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun startSignsOnceADayWithTheStreaksRewardsAndANewAccountGetsItsLoginReward() {
        backend.login()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the latest dialog is the sign dialog.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? DialySignDialog }
        assertEquals("+10酷币", dialog.findViewById<TextView>(R.id.tvSignCount).text.toString())
        assertEquals("明日签到 + 15酷币哟", dialog.findViewById<TextView>(R.id.tvContinueSign).text.toString())
        // The first screen is taken all the way to destroyed before the second starts.
        first.pause().stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // The same dialog is still the latest, so the second start opened no new sign dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        AddressSelection.setNeedRefresh(true)   // as LoginActivity after a sign-in: a new account's login reward
        // main screens that earlier tests in this JVM left open still hear the event and ask too: the backend pays once
        val reward = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<DialySignDialog>().firstOrNull { it.findViewById<TextView>(R.id.tvSignCount).text.startsWith("送您") } }
        assertEquals("送您10酷币", reward.findViewById<TextView>(R.id.tvSignCount).text.toString())
        // 10 coins from the sign-in plus 10 from the login reward give 20.
        assertTrue(backend.get("user/coin_info").contains("\"k_coin\":20,"))
    }

    @Test
    fun shelfShowsSignStateAndWeeklyMinutesAndSendsGuestsToLogin() {
        backend.login()
        // 1260 seconds is 21 minutes.
        backend.get("book/add_readtime?read_time=1260")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the sign dialog, so today counts as signed.
        waitFor { ShadowDialog.getLatestDialog() as? DialySignDialog }
        main.findViewById<android.view.View>(R.id.mShuJiaTabView).performClick()
        val sign = main.findViewById<TextView>(R.id.tvSign)
        // Once signed, the shelf shows tomorrow's reward.
        waitFor { sign.text.toString().takeIf { it == "明日签到+15酷币" } }
        // 1260 / 60 = 21; the label reads 0 until the week's time arrives.
        assertEquals("21", waitFor { main.findViewById<TextView>(R.id.tvReadTime).text.toString().takeIf { it != "0" } })
        UserManager.logout()
        // With no user signed in, tapping the sign label opens the login screen.
        sign.performClick()
        assertEquals(LoginActivity::class.java.name, startedActivity().component!!.className)
    }
}
