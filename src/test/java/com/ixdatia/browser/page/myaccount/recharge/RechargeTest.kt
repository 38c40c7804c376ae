package com.ixdatia.browser.page.myaccount.recharge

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

    private fun pay() = Robolectric.buildActivity(RechargeActivity::class.java).setup().get().findViewById<TextView>(R.id.mToRechargeTv)
        .also { settle(); it.performClick() }

    @Test
    fun unpaidAddsNothingAndAPaidOrderAddsTheTiersCoins() {
        backend.login()
        val start = backend.bookCoins()
        val button = pay()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "支付错误" } }
        assertEquals("生成订单", button.text.toString())
        assertEquals(start, backend.bookCoins())

        // the payment service, as only a test plays it: the order is paid and its notice reaches the backend
        IAppPay.payer = IAppPay.Payer { if (backend.server.paymentNotice(it.substringAfter("transid=").substringBefore("&"))) 0 else 3 }
        pay()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "充值成功" } }
        // the default ¥100 tier: 10000 book coins, doubled as the first recharge, and its 1500 tickets
        assertTrue(backend.get("app/user/acc").contains("\"bookcoins\":\"${start + 20000}\",\"booktickets\":\"1500\""))
    }
}
