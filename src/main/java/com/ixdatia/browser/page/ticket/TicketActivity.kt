/*
 * Shows the user's tickets in a two-column grid across three tabs (unused, used, invalid), each
 * loaded from BookApi one page at a time. Tapping a tab records it in mCurrentTicketType, restyles
 * the tab bar through showType and fetches page 1. Pull-to-refresh fetches page 1 again, and
 * pull-to-load asks for the next page. getTicketList applies a reply only if its type still
 * matches the current tab, so a late reply for a tab the user has left is dropped.
 * mShownTicketType and mCurrentPage record which tab and page the adapter holds, and the header
 * count comes from the TICKET extra passed to invoke.
 */
package com.ixdatia.browser.page.ticket

import android.app.Activity
import android.content.Intent
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.GetTicketList
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.task.TaskCenterActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils

class TicketActivity : BaseActivity(), View.OnClickListener {
    /**
     * invoke lets callers write TicketActivity(activity, ticket) to open this screen with the
     * slide-in animation, and finish plays the matching slide-out.
     */
    companion object S {
        operator fun invoke(context: Activity, ticket: String?) {
            context.startActivity(Intent(context, TicketActivity::class.java)
                    .putExtra(TicketActivity.TICKET, ticket))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
        /**
         * Intent extra key shared by invoke and initDatas. Its setter is private, so only the
         * companion can reassign it.
         */
        var TICKET = "TICKET"
            private set
    }

    /**
     * Tab codes sent to getTicketList and showType. TicketAdapter.bindData matches the same values
     * 0, 1 and 2 to choose a row background.
     */
    var TYPE_UNUSED = 0
        private set
    val TYPE_USED = 1
    val TYPE_INVALID = 2
    private var mCurrentTicketType = TYPE_UNUSED
    /**
     * The last page that actually returned rows. Load-more asks for mCurrentPage + 1 while the list
     * shows the current tab, and a page-1 reply (refresh or tab switch) sets it back to 1.
     */
    private var mCurrentPage = 1
    /**
     * The tab whose rows the adapter holds, set only when a page-1 reply is applied. It differs
     * from mCurrentTicketType after a tab tap whose page-1 reply has not arrived or has failed.
     */
    private var mShownTicketType = mCurrentTicketType

    override fun getPageName(): String {
        return "书券页面"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ticket
    }

    override fun configViews() {
        findViewById<TextView>(R.id.mUnusedTicketsBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mUsedTicketsBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mInvalidTicketsBtn).setOnClickListener(this)
        findViewById<TitleView>(R.id.mTitleTv).setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        findViewById<TextView>(R.id.mMoreTicketsBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                TaskCenterActivity(this@TicketActivity)
            }
        })
        // getTicketList reaches the adapter through ?., so a reply handled while it is still null
        // changes nothing.
        mTicketAdapter = TicketAdapter(this)
        findViewById<RecyclerView>(R.id.mTicketsRv).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.mTicketsRv).adapter = mTicketAdapter
        findViewById<RefreshLoadLayout>(R.id.mTicketsRl).setRefreshLoadListener(object : RefreshLoadLayout.SimpleRefreshLoadListener() {
            override fun onLoad() {
                // Example: the unused tab shows pages up to 2, so a load asks for page 3. If the
                // user has just switched to the used tab and its page-1 reply has not been
                // applied, the load asks for page 1 of used instead, which replaces the list.
                getTicketList(mCurrentTicketType, if (mShownTicketType == mCurrentTicketType) mCurrentPage + 1 else 1)
                // The indicator closes after a fixed 600 ms, whether or not the request has
                // finished.
                window.decorView.postDelayed({ findViewById<RefreshLoadLayout>(R.id.mTicketsRl).finish() }, 600)
            }

            override fun onRefresh() {
                getTicketList(mCurrentTicketType, 1)
                window.decorView.postDelayed({ findViewById<RefreshLoadLayout>(R.id.mTicketsRl).finish() }, 600)
            }
        })
    }

    override fun initDatas() {
        val ticketStr = intent.getStringExtra(TicketActivity.TICKET)
        // A missing or empty extra shows "0".
        findViewById<TextView>(R.id.mTicketsCountTv).text = if (TextUtils.isEmpty(ticketStr)) "0" else ticketStr
        // The first fetch is page 1 of the unused tab. showType is not called here, so the tab
        // bar's first look comes from the layout.
        getTicketList(mCurrentTicketType, mCurrentPage)
    }

    /**
     * Turns the chosen tab orange and shows its select flag, greys the other two and hides their
     * flags. Any other value changes nothing.
     */
    private fun showType(type: Int) {
        if (type == TYPE_UNUSED) {
            findViewById<TextView>(R.id.mUnusedTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.orange, theme));
            findViewById<TextView>(R.id.mUsedTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme));
            findViewById<TextView>(R.id.mInvalidTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme));
            findViewById<View>(R.id.mUnusedSelectFlag).visibility = View.VISIBLE
            findViewById<View>(R.id.mUsedSelectFlag).visibility = View.GONE
            findViewById<View>(R.id.mInvalidSelectFlag).visibility = View.GONE
        } else if (type == TYPE_USED) {
            findViewById<TextView>(R.id.mUnusedTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme))
            findViewById<TextView>(R.id.mUsedTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.orange, theme))
            findViewById<TextView>(R.id.mInvalidTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme))
            findViewById<View>(R.id.mUnusedSelectFlag).visibility = View.GONE
            findViewById<View>(R.id.mUsedSelectFlag).visibility = View.VISIBLE
            findViewById<View>(R.id.mInvalidSelectFlag).visibility = View.GONE
        } else if (type == TYPE_INVALID) {
            findViewById<TextView>(R.id.mUnusedTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme))
            findViewById<TextView>(R.id.mUsedTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme))
            findViewById<TextView>(R.id.mInvalidTicketsBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.orange, theme))
            findViewById<View>(R.id.mUnusedSelectFlag).visibility = View.GONE
            findViewById<View>(R.id.mUsedSelectFlag).visibility = View.GONE
            findViewById<View>(R.id.mInvalidSelectFlag).visibility = View.VISIBLE
        }
    }

    private var mTicketAdapter : TicketAdapter? = null

    /**
     * Page 1 replaces the list; any later page is appended. Only a response with code 200 for the
     * current tab is applied, so a failure leaves the list and mCurrentPage as they were.
     */
    fun getTicketList(type: Int, page: Int) {
        BookApi.getInstance().getTicketList(type, page).subscribe(object : SimpleEasySubscriber<GetTicketList>() {
            override fun onSuccess(t: GetTicketList?) {
                super.onSuccess(t)
                // A reply for a tab other than the current one is ignored, even though its request
                // was sent while that tab was selected.
                if (t != null && t.code == 200 && type == mCurrentTicketType) {
                    if (page == 1) {
                        mTicketAdapter?.setData(t.rows, type)
                        mCurrentPage = 1
                        mShownTicketType = type
                    } else {
                        mTicketAdapter?.addData(t.rows, type)
                        // Rows are appended even when the page is empty, but mCurrentPage advances
                        // only when the page had rows. Example: page 3 comes back empty,
                        // mCurrentPage stays 2, and the next load asks for page 3 again.
                        if (t.rows != null && (t.rows?.size?: 0) > 0) {
                            mCurrentPage = page
                        } else {
                            ToastUtils.showSingleToast("已经到底啦!")
                        }
                    }
                }
            }

            // Both callbacks only defer to SimpleEasySubscriber, so a failed request leaves the
            // list, the page and the tab state untouched.
            override fun onFail(reason: String?) {
                super.onFail(reason)
            }

            override fun onFinish(suc: Boolean, result: GetTicketList?, throwable: Throwable?) {
                super.onFinish(suc, result, throwable)
            }
        })
    }

    /**
     * Tabs are told apart by comparing the clicked view with each button. Tapping the tab that is
     * already selected fetches its page 1 again.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.mUnusedTicketsBtn)) {
            mCurrentTicketType = TYPE_UNUSED
            showType(TYPE_UNUSED)
            getTicketList(TYPE_UNUSED, 1);
        } else if (v == findViewById<TextView>(R.id.mUsedTicketsBtn)) { // 已使用
            mCurrentTicketType = TYPE_USED;
            showType(TYPE_USED);
            getTicketList(TYPE_USED, 1);
        } else if (v == findViewById<TextView>(R.id.mInvalidTicketsBtn)) { // 已失效
            mCurrentTicketType = TYPE_INVALID;
            showType(TYPE_INVALID);
            getTicketList(TYPE_INVALID, 1);
        }
    }

    /**
     * Every finish, including the title bar's left click, plays the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

}
