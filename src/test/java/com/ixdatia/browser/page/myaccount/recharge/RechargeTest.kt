package com.ixdatia.browser.page.myaccount.recharge

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.iapppay.sdk.main.IAppPay
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.settle
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RechargeTest {
    private val backend = Backend()

    @After
    fun tearDown() {
        IAppPay.payer = null
        backend.stop()
    }

    /** The recharge screen with its tiers shown; [tier] picks a row (null: the one highlighted at first). */
    private fun pay(tier: Int? = null): TextView {
        val screen = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        settle()
        tier?.let { screen.findViewById<RecyclerView>(R.id.rechargeItemRc).getChildAt(it).performClick() }
        amount = screen.findViewById<TextView>(R.id.mRMBNumbTv).text.toString()
        return screen.findViewById<TextView>(R.id.mToRechargeTv).also { it.performClick() }
    }
    private var amount = ""

    @Test
    fun unpaidAddsNothingAndAPaidOrderAddsThePickedTiersCoins() {
        backend.login()
        val start = backend.bookCoins()
        val button = pay()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "支付错误" } }
        assertEquals("立即支付", button.text.toString())
        assertEquals(start, backend.bookCoins())

        // the payment service, as only a test plays it: the order is paid and its notice reaches the backend
        IAppPay.payer = IAppPay.Payer { if (backend.server.paymentNotice(it.substringAfter("transid=").substringBefore("&"))) 0 else 3 }
        pay()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "充值成功" } }
        // the tier highlighted at first, ¥50: 5000 book coins, doubled as the first recharge, and its 500 tickets
        assertEquals("需要支付:50元", amount)
        assertTrue(backend.get("app/user/acc").contains("\"bookcoins\":\"${start + 10000}\",\"booktickets\":\"500\""))
        pay(tier = 0)   // 3000书币 ￥30, and its 150 tickets
        waitFor { backend.get("app/user/acc").takeIf { it.contains("\"bookcoins\":\"${start + 13000}\",\"booktickets\":\"650\"") } }
        assertEquals("需要支付:30元", amount)
    }
}
