/*
 * Shows the nvsheng book section as a list. It loads the main listing shortly after creation and
 * again on pull-to-refresh, and appends "more look" pages on pull-up. getNvsheng replaces the
 * adapter data and resets the page counter. loadMoreLook asks for the next page and turns pull-up
 * off when a page comes back empty. A scroll listener sums the vertical offset to show or hide a
 * back-to-top button.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl.nvsheng

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookListResp
import com.ixdatia.browser.bean.GetNvshengResp
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.page.main.shucheng.newimpl.ScBasePager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import kotlinx.android.synthetic.main.view_nvsheng.view.*

/**
 * 女生书城
 */
class NvshengPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScBasePager(context, attrs, defStyleAttr) {

    private var mNvshengAdapter: NvshengAdapter? = null
    // Last "more look" page that returned rows; starting at 1 makes the first pull-up ask for page
    // 2.
    private var mCurrentLookPage = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.view_nvsheng, this, true)

        mNvshengAdapter = NvshengAdapter(context, mNvshengRv)
        mNvshengRv.adapter = mNvshengAdapter
        mNvshengRl.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                getNvsheng()
                // The refresh indicator closes on a fixed 600 ms timer, not when the request
                // returns.
                postDelayed({
                    mNvshengRl.finish()
                }, 600)
            }

            override fun onLoad() {
                // Example: after pages 2 and 3 return rows the counter is 3, so this asks for page
                // 4; a failed page leaves the counter unchanged, so the same page is asked for
                // again.
                loadMoreLook(mCurrentLookPage + 1)
            }
        })
        mNvshengRv.postDelayed({
            getNvsheng()
        }, 50)
        mNvshengRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var totalDy = 0
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Upward scrolls subtract, so +400 then -150 gives 250 and hides the button again.
                totalDy += dy
                if (totalDy > 300) {
                    mUpToTopView.visibility = View.VISIBLE
                } else {
                    mUpToTopView.visibility = View.GONE
                }
            }
        })
        mUpToTopView.setOnClickListener {
            mNvshengRv.smoothScrollToPosition(0)
        }
    }

    private fun getNvsheng() {
        BookApi.getInstance()
            .nvsheng.subscribe(object : SimpleEasySubscriber<GetNvshengResp>() {
                override fun onSuccess(t: GetNvshengResp?) {
                    super.onSuccess(t)
                    t ?: return
                    if (t.code == 200) {
                        mNvshengAdapter?.setData(t.rows)
                        // A refresh replaces the data, so paging starts again from page 1, with
                        // load-more on again after an earlier end of the list.
                        mCurrentLookPage = 1
                        mNvshengRl.setMode(RefreshLoadLayout.Mode.BOTH)
                    }
                }
            })
    }

    private fun loadMoreLook(page: Int) {
        BookApi.getInstance().getNvMoreLook(page)
            .subscribe(object : SimpleEasySubscriber<BookListResp>() {
                override fun onSuccess(t: BookListResp?) {
                    t ?: return
                    // A page number of 1 or less is ignored here.
                    if (t.code == 200 && page > 1) {
                        mNvshengAdapter?.addMoreLookData(t.rows)
                        // An empty or null page marks the end: a bottom line is shown and only
                        // refresh stays on until getNvsheng sets BOTH again.
                        if (t.rows != null && (t.rows?.size ?: 0) > 0) {
                            mCurrentLookPage = page
                        } else {
                            mNvshengAdapter?.showBottomLine()
                            mNvshengRl.setMode(RefreshLoadLayout.MODE_REFRESH)
                        }
                    }
                }

                // Closes the load indicator 600 ms after the request ends, whether suc is true or
                // false.
                override fun onFinish(suc: Boolean, result: BookListResp?, throwable: Throwable?) {
                    super.onFinish(suc, result, throwable)
                    postDelayed({
                        mNvshengRl.finish()
                    }, 600)
                }
            })
    }

    override val recyclerView: RecyclerView
        get() = mNvshengRv
}
