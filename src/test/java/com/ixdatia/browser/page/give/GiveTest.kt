/*
 * Checks coin gifting for a sender holding 20 coins: an unknown ID is refused, 18 coins go to a
 * friend with a 10% fee on top, and a later gift fails for lack of balance. give() fills the ID
 * and amount fields, confirms the alert dialog and waits for the expected toast.
 */
package com.ixdatia.browser.page.give

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GiveTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Confirms through the positive button of the latest alert dialog, then returns only once the
     * latest toast reads exactly answer.
     */
    private fun give(screen: GiveActivity, id: Any, coin: String, answer: String) {
        screen.findViewById<EditText>(R.id.mIDEt).setText("$id")
        screen.findViewById<EditText>(R.id.mCoinEt).setText(coin)
        screen.findViewById<TextView>(R.id.mSureBtn).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == answer } }
    }

    @Test
    fun givesCoinsPlusTheStatedFeeAndRefusesUnknownUsersAndShortBalances() {
        val friend = backend.login("13800000002")
        // The last login is the sender; friend is used only for its id.
        backend.login("13800000001")
        backend.get("v13/sign/index")
        repeat(2) { backend.get("book/read_reward") }   // 10 + 5 + 5 Ku coins
        val screen = Robolectric.buildActivity(GiveActivity::class.java).setup().get()
        give(screen, 99, "5", "用户ID不存在")
        give(screen, friend.id, "18", "赠送成功")
        // 10% of 18 is 1.8 and the fee shown is 1, so the balance left is 20 − 18 − 1 = 1, which
        // the next line checks.
        assertEquals("额外扣除1酷币（手续费10%）", screen.findViewById<TextView>(R.id.mPoundageTv).text.toString())
        assertTrue(backend.get("user/coin_info").contains("\"k_coin\":1,"))
        // With 1 coin left, a gift of 5 plus its fee cannot be paid.
        give(screen, friend.id, "5", "酷币不足")
    }
}
