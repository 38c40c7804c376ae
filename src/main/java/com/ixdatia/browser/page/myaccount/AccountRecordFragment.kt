package com.ixdatia.browser.page.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.AccRecordRest
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.rxjava.SimpleEasySubscriber

import rx.Observable

/**
 * One record list of the account page (recharges, purchases, ticket trades). Page 1 loads on open
 * and on pull-down and replaces the rows; scrolling to the end loads the next page and appends it.
 */
abstract class AccountRecordFragment<T> : Fragment() {

    private var mCurrentPage = 1
    private var mRefreshLayout: RefreshLoadLayout? = null

    abstract fun loadPage(page: Int): Observable<AccRecordRest<T>>

    abstract fun createAdapter(): RecyclerView.Adapter<*>

    abstract fun showRows(rows: MutableList<T>?, append: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account_record, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.mRecordRv)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = createAdapter()
        mRefreshLayout = view.findViewById(R.id.mRecordRl)
        mRefreshLayout?.setRefreshLoadListener(object : RefreshLoadLayout.SimpleRefreshLoadListener() {
            override fun onRefresh() = getRecords(1)

            override fun onLoad() = getRecords(mCurrentPage + 1)
        })
        getRecords(1)
        return view
    }

    private fun getRecords(page: Int) {
        loadPage(page).subscribe(object : SimpleEasySubscriber<AccRecordRest<T>>() {
            override fun onSuccess(t: AccRecordRest<T>?) {
                if (t != null && t.code == 200) {
                    // An empty later page keeps the page number, so the next load asks for it again.
                    if (page == 1 || !t.rows.isNullOrEmpty()) {
                        mCurrentPage = page
                    }
                    showRows(t.rows, page > 1)
                }
            }

            override fun onFinish(isSuccessful: Boolean, result: AccRecordRest<T>?, throwable: Throwable?) {
                mRefreshLayout?.finish()
            }
        })
    }
}
