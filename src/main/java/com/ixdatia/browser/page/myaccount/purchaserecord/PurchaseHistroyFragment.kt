/*
 * Feeds the shared paging fragment with purchase-record pages. Unlike the trade records, only the
 * page number is passed, with no page size.
 */
package com.ixdatia.browser.page.myaccount.purchaserecord

import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.PurchaseRecord
import com.ixdatia.browser.page.myaccount.AccountRecordFragment

/**
 * "购买记录": chapters bought with tickets or coins; a row opens its book.
 */
class PurchaseHistroyFragment : AccountRecordFragment<PurchaseRecord>() {
    private val mAdapter by lazy { PurchaseHistoryAdapter(activity!!) }

    override fun loadPage(page: Int) = BookApi.getInstance().getPurchaseRecord(page)

    override fun createAdapter() = mAdapter

    /**
     * The base class sets append by page number: page 1 replaces the list and later pages are
     * appended.
     */
    override fun showRows(rows: MutableList<PurchaseRecord>?, append: Boolean) =
            if (append) mAdapter.addData(rows) else mAdapter.setData(rows)
}
