/*
 * Shows a refreshable list of featured books. On construction it inflates its layout and attaches
 * an adapter to the list. It then reads any cached data from PrefsManager on an IO thread and also
 * asks BookApi for fresh data. A successful response with code 200 replaces the adapter's data,
 * hides the loading text and is written back to PrefsManager, so the next construction can show it
 * before the network answers. Pull-to-refresh repeats the request.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl.jingxuan

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.GetJingxuanResp
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.main.shucheng.newimpl.ScBasePager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber

import kotlinx.android.synthetic.main.view_jingxuan.view.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class JingxuanPager(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ScBasePager(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    private var mJingxuanAdapter: JingxuanAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_jingxuan, this, true)

        // Must follow the inflate call, because mJingxuanRv and mJingxuanRl are views looked up in
        // the inflated layout.
        mJingxuanAdapter = JingxuanAdapter(context, mJingxuanRv)
        mJingxuanRv.adapter = mJingxuanAdapter
        mJingxuanRl.setRefreshLoadListener(object : RefreshLoadLayout.SimpleRefreshLoadListener() {
            override fun onRefresh() {
                getJingxuan()
                // The indicator closes on a fixed 600 ms timer, not from the request callbacks, so
                // it closes whether the request is still pending, succeeds or fails.
                this@JingxuanPager.postDelayed(Runnable { mJingxuanRl.finish() }, 600)
            }
        })
        // The cached data is requested before the network call so the list can show something
        // while the request runs.
        loadLocalJingxuan()
        getJingxuan()
    }

    override val recyclerView: RecyclerView
        get() = mJingxuanRv

    internal fun getJingxuan() {
        BookApi.getInstance().jingxuan
                .subscribe(object : SimpleEasySubscriber<GetJingxuanResp>() {
                    override fun onSuccess(it: GetJingxuanResp?) {
                        super.onSuccess(it)
                        // A null response or any other code leaves the list, the loading text and
                        // the cache as they were.
                        if (it != null && it.code == 200) {
                            mJingxuanAdapter?.setData(it.rows)
                            tvLoading.visibility = View.GONE
                            PrefsManager.setJingxuan(it.rows)
                        }
                    }

                    override fun onFail(reason: String?) {
                        super.onFail(reason)
                    }
                })
    }

    private fun loadLocalJingxuan() {
        // just(null) only triggers the chain, so the preferences read runs on an IO thread. The
        // result is delivered on the main thread because it touches views. A null cache leaves the
        // loading text visible.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map { PrefsManager.getJingxuan() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleEasySubscriber<GetJingxuanResp.Jingxuan>() {
                    override fun onSuccess(it: GetJingxuanResp.Jingxuan?) {
                        if (it != null) {
                            mJingxuanAdapter?.setData(it)
                            tvLoading.visibility = View.GONE
                        }
                    }
                })
    }
}
