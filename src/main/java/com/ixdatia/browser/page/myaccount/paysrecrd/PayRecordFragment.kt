/*
 * Feeds the shared paging fragment with ticket-record pages of XsApp.pageSize rows each. One
 * lazily built adapter is used by both createAdapter and showRows.
 */
package com.ixdatia.browser.page.myaccount.paysrecrd

import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.TicketRecord
import com.ixdatia.browser.page.myaccount.AccountRecordFragment

/**
 * "交易记录": every book-ticket and coin movement (sign-ins, tasks, purchases).
 */
class PayRecordFragment : AccountRecordFragment<TicketRecord>() {
    /**
     * Built on first use. activity!! throws if the fragment has no activity at that moment.
     */
    private val mAdapter by lazy { PayRecordAdapter(activity!!) }

    override fun loadPage(page: Int) = BookApi.getInstance().getTicketRecord(page, XsApp.pageSize)

    override fun createAdapter() = mAdapter

    override fun showRows(rows: MutableList<TicketRecord>?, append: Boolean) =
            if (append) mAdapter.addData(rows) else mAdapter.setData(rows)
}
