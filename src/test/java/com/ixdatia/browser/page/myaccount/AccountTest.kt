/*
 * Checks the account screen's balances and record tabs after a paid ¥30 order, and that the screen
 * reloads when an account-change event is posted. paidOrder creates an order through the backend,
 * takes its order_id from the response and passes it to the server's payment notice, so coins are
 * added without any payment screen. Every expected coin count is measured from the count read
 * before the first order.
 */
package com.ixdatia.browser.page.myaccount

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.EventManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /** A ¥30 order, paid as the payment service's notice (played here) tells the backend. */
    private fun paidOrder() = backend.server.paymentNotice(Regex("\"order_id\":\"(\\w+)\"").find(backend.get("v12/Jump/index?money=30&book_id=0"))!!.groupValues[1])

    /**
     * The record list inside a tab fragment's view; the view exists only once the fragment has
     * been created.
     */
    private fun rows(tab: Fragment) = tab.view!!.findViewById<RecyclerView>(R.id.mRecordRv)

    @Test
    fun balancesRecordTabsAndReloadOnAccChange() {
        backend.login()
        // The start count is read first, so the checks don't depend on the account's initial
        // coins.
        val start = backend.bookCoins()
        paidOrder()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val coins = account.findViewById<TextView>(R.id.mCionNumTv)
        // The first ¥30 order gives 6000 coins (3000 doubled) and 150 tickets.
        waitFor { coins.text.toString().takeIf { it == "${start + 6000}" } }
        assertEquals("150", account.findViewById<TextView>(R.id.mBookTokenNumTv).text.toString())
        // The first three pages of the pager adapter: index 0 holds recharge records and index 2
        // holds ticket records.
        val tabs = (account.findViewById<ViewPager>(R.id.viewPager).adapter as AccountPageAdapter).let { a -> List(3) { a.getItem(it) } }
        val recharges = waitFor { rows(tabs[0]).takeIf { it.adapter!!.itemCount == 1 } }
        val tickets = waitFor { rows(tabs[2]).takeIf { it.adapter!!.itemCount == 1 } }
        // Both lists are measured and laid out by hand, so getChildAt(0) returns a bound row.
        recharges.measure(0, 0); recharges.layout(0, 0, 720, 1000); tickets.measure(0, 0); tickets.layout(0, 0, 720, 1000)
        assertEquals("书币+6000", recharges.getChildAt(0).findViewById<TextView>(R.id.mCoinNum).text.toString())
        assertEquals("充值", tickets.getChildAt(0).findViewById<TextView>(R.id.mDreTv).text.toString())
        paidOrder()
        EventManager.postAccChangeEvent()
        // A second ¥30 order adds 3000, not doubled this time, giving start plus 9000; the label
        // changes only after the event is posted.
        waitFor { coins.text.toString().takeIf { it == "${start + 9000}" } }
    }
}
