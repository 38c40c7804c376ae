/*
 * Exercises the task centre against the test backend after login. The first test claims the
 * bind-phone newbie reward, checks that the server refuses a second claim and has credited 50
 * tickets, then shows that the skip dialog's remembered choice sends later presses straight to
 * recharge. The second test shows that the ticket sign is separate from the start-up sign and pays
 * once a day. It also shows that the first box refuses until six earlier days plus today are
 * signed.
 */
package com.ixdatia.browser.page.task

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Takes the latest toast only when it is exactly text, so an older toast with other words does
     * not end the wait.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test
    fun aTaskIsClaimedOnceAndGoKeepsTheSkipDialogsChoice() {
        backend.login()   // the phone account: "绑定手机号" (type 8, the 4th newbie task) is done
        val centre = Robolectric.buildActivity(TaskCenterActivity::class.java).setup().get()
        val list = centre.findViewById<RecyclerView>(R.id.mTaskListRv)
        waitFor { list.adapter!!.itemCount.takeIf { it == 4 } }
        // Idling the main looper lets the RecyclerView lay out its rows, which getChildAt(3) below
        // needs attached.
        shadowOf(Looper.getMainLooper()).idle()
        val claim = list.getChildAt(3).findViewById<TextView>(R.id.mGotask)
        assertEquals("领取", claim.text.toString())
        claim.performClick()
        waitFor { claim.text.toString().takeIf { it == "已领取" } }
        // Asking the server to claim tid 8 again gives code 219, which shows that the click's
        // claim was recorded.
        assertTrue(backend.get("app/ticket/changeTask?tid=8").contains("\"code\":219"))
        assertTrue(backend.get("app/user/acc").contains("\"booktickets\":\"50\""))
        // "go" on the first-recharge task: the skip dialog, whose remembered choice then opens recharge directly
        val go = list.getChildAt(0).findViewById<View>(R.id.mGotask)
        go.performClick()
        val skip = ShadowDialog.getLatestDialog() as TaskSkipDialog
        skip.findViewById<View>(R.id.isSelecteView).performClick()
        skip.findViewById<View>(R.id.mGoTv).performClick()
        assertEquals(RechargeActivity::class.java.name, startedActivity().component!!.className)
        // Second press: the checked box makes go open recharge without a new dialog, so the latest
        // dialog is still the first one.
        go.performClick()
        assertEquals(RechargeActivity::class.java.name, startedActivity().component!!.className)
        assertSame(skip, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theSignGrantsItsTicketsOnceADayAfterTheStartUpSignAndABoxOpensOnlyAtItsStreak() {
        backend.login()
        backend.get("v13/sign/index")   // the start-up Ku-coin sign, as the main screen makes it
        // Each call builds a new activity and settles its requests, so it shows the server's state
        // at that moment.
        val centre = { Robolectric.buildActivity(TaskCenterActivity::class.java).setup().get().also { Backend.settle() } }
        centre().findViewById<View>(R.id.mBox1Btn).performClick()
        toast("签到时间不足不能领取")
        // the six days before today signed (any month), as the stand-in lets only a test play past days
        backend.server.signedBefore(PrefsManager.getUserToken(), 6)
        val signed = centre()
        // The label still offers the sign although v13/sign/index ran, so the start-up sign does
        // not count as today's ticket sign.
        assertEquals("签到", signed.findViewById<TextView>(R.id.mCheckStateTv).text.toString())
        signed.findViewById<View>(R.id.mCheckBtn).performClick()
        toast("签到成功")
        assertTrue(backend.get("app/user/acc").contains("\"booktickets\":\"50\""))
        signed.findViewById<View>(R.id.mCheckBtn).performClick()
        toast("今日已签到")
        Backend.settle()   // the box list the sign reloads
        signed.findViewById<View>(R.id.mBox1Btn).performClick()
        toast("成功领取100书券")
        assertTrue(backend.get("app/ticket/savebox?days=7").contains("\"code\":218"))
    }
}
