/*
 * A book-listing page fetches its data from BookApi and shows it in a RecyclerView through
 * NanshengAdapter. During setup it inflates its layout, attaches the adapter, hooks
 * pull-to-refresh and load-more to two requests, and schedules the first fetch. A refresh replaces
 * the adapter's data and resets the page counter to 1. A load-more asks for the next page, appends
 * its rows, and moves the counter forward only when rows come back.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl.nansheng

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.support.v7.widget.RecyclerView
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookListResp
import com.ixdatia.browser.bean.GetNanshengResp
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.page.main.shucheng.newimpl.ScBasePager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.view_nansheng.view.*

class NanshengPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ScBasePager(context, attrs, defStyleAttr) {

    // Last page that loaded rows. A load-more asks for this value plus one, so a failed or empty
    // page is asked for again next time rather than skipped.
    internal var mCurrentLookPage = 1
    private var mNanshengAdapter: NanshengAdapter? = null

    override val recyclerView: RecyclerView
        get() = findViewById(R.id.mNanshengRv)


    init {
        LayoutInflater.from(context).inflate(R.layout.view_nansheng, this, true)

        mNanshengAdapter = NanshengAdapter(context, mNanshengRv)
        mNanshengRv.adapter = mNanshengAdapter

        mNanshengRl.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                getNansheng()
                // The refresh indicator closes on a fixed 600 ms timer, not when the request
                // returns.
                postDelayed({
                    mNanshengRl.finish()
                }, 600)
            }

            override fun onLoad() {
                loadMoreLook(mCurrentLookPage + 1)
            }
        })

        mNanshengRv.postDelayed({ getNansheng() }, 100)
    }

    private fun getNansheng() {
        BookApi.getInstance().nansheng.subscribe(object : SimpleEasySubscriber<GetNanshengResp>() {
            override fun onSuccess(result: GetNanshengResp?) {
                super.onSuccess(result)
                if (result != null) {
                    if (result.code == 200) {
                        mNanshengAdapter?.setData(result.rows)
                        mCurrentLookPage = 1
                    }
                }
            }

        })
    }

    fun loadMoreLook(page: Int) {
        BookApi.getInstance().getNanMoreLook(page)
                .subscribe(object : SimpleEasySubscriber<BookListResp>() {

                    override fun onSuccess(result: BookListResp?) {
                        // Because of the page > 1 check, a page-1 result is never appended here.
                        // For example, with the counter at 1 a load asks for page 2: if rows come
                        // back the counter becomes 2; if none come back a toast says the end was
                        // reached and the counter stays 1.
                        if (result != null && result.code == 200 && page > 1) {
                            mNanshengAdapter?.addMoreLookData(result.rows)
                            if (result.rows != null && result.rows.size > 0) {
                                mCurrentLookPage = page
                            } else {
                                ToastUtils.showSingleToast("已经到底啦!")
                            }
                        }
                    }

                    override fun onFinish(suc: Boolean, result: BookListResp?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        // onFinish receives a success flag and an optional throwable, so the
                        // load-more indicator is also closed here after a failed load.
                        postDelayed({ mNanshengRl.finish() }, 600)
                    }
                })
    }
}
