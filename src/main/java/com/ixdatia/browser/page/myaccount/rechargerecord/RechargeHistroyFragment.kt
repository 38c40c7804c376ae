/*
 * Feeds the shared paging fragment with recharge-record pages through getPayRecord, passing only
 * the page number.
 */
package com.ixdatia.browser.page.myaccount.rechargerecord

import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.RechargeRecord
import com.ixdatia.browser.page.myaccount.AccountRecordFragment

/**
 * "充值记录": the user's book-coin recharges.
 */
class RechargeHistroyFragment : AccountRecordFragment<RechargeRecord>() {
    /**
     * The lazy delegate makes sure createAdapter and showRows both reach this same adapter
     * instance.
     */
    private val mAdapter by lazy { RechargeHistoryAdapter(activity!!) }

    override fun loadPage(page: Int) = BookApi.getInstance().getPayRecord(page)

    override fun createAdapter() = mAdapter

    override fun showRows(rows: MutableList<RechargeRecord>?, append: Boolean) =
            if (append) mAdapter.addData(rows) else mAdapter.setData(rows)
}
