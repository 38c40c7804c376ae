/*
 * Logs in and requests two read rewards through ReadProfitView, checking the server's daily coin
 * total after each. It then opens the earnings screen and, from its wallet link, the wallet,
 * checking the totals and the two income rows in both. Finally it logs out and checks that the
 * earnings screen offers a login. Every screen reads the same server state, so the reward calls
 * must come first.
 */
package com.ixdatia.browser.page.readearnings

import android.app.Activity
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.readprofit.ReadProfitView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.wallet.WalletActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadEarningsTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun readRewardsShowInEarningsAndTheWallet() {
        backend.login()
        // The view only needs a context, so a bare activity hosts it.
        val profit = ReadProfitView(Robolectric.buildActivity(Activity::class.java).setup().get())
        profit.getReadReward()
        // The trailing comma in the match stops a 5 from matching 50 or 55.
        waitFor { backend.get("book/read_profit").takeIf { it.contains("\"today_coin\":5,") } }
        profit.getReadReward()
        // The second reward brings today_coin from 5 to 10.
        waitFor { backend.get("book/read_profit").takeIf { it.contains("\"today_coin\":10,") } }

        val earnings = Robolectric.buildActivity(ReadEarningsAct::class.java).setup().get()
        // The total reads 10 followed by the currency suffix, the sum of both rewards.
        waitFor { earnings.findViewById<TextView>(R.id.tvTotalCoin)!!.text.toString().takeIf { it == "10酷币" } }
        val list = earnings.findViewById<RecyclerView>(R.id.rvEarnings)!!
        // Each reward gives one row, so two requests mean two rows.
        waitFor { (list.adapter as BaseQuickAdapter<*, *>).data.size.takeIf { it == 2 } }
        earnings.findViewById<View>(R.id.tvMineWallet)!!.performClick()
        // The wallet is built from the intent started by the wallet link.
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, startedActivity()).setup().get()
        // The current and cumulative balances both equal the 10 earned here.
        waitFor { wallet.findViewById<TextView>(R.id.mNowCoinTv).text.toString().takeIf { it == "10" } }
        assertEquals("累计获得酷币：10", wallet.findViewById<TextView>(R.id.mTotalCoinTv).text.toString())
        // The first pager page is the income list. Its view must already exist for the wait below
        // to read its rows.
        val income = (wallet.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentStatePagerAdapter).getItem(0)
        waitFor { (income.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>).data.size.takeIf { it == 2 } }

        // After logout a fresh earnings screen shows the login prompt instead of data.
        UserManager.logout()
        val guest = Robolectric.buildActivity(ReadEarningsAct::class.java).setup().get()
        assertEquals(View.VISIBLE, guest.findViewById<View>(R.id.tvLogin)!!.visibility)
    }
}
