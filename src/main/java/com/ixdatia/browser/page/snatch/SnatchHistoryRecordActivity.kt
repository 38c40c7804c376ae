/*
 * Shows the logged-in user's past snatch records in a paged list with pull-to-refresh and
 * load-more. The companion factory opens either this screen or the login screen. configViews wires
 * the title bar, the adapter, the empty view and the refresh listener, and initDatas then starts
 * the first load. loadRecords requests the page held in pageIndex, and updateData either replaces
 * or appends the adapter's data before advancing pageIndex, so the two methods share that counter.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.SnatchRecordResp
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.view_recyclerview.*

class SnatchHistoryRecordActivity : BaseActivity() {

    companion object Factory {
        /**
         * Exposes the companion object as a static field, so Java callers can reach invoke and
         * start through it.
         */
        @JvmField
        val launcher = this

        /**
         * Delegates to invoke, so start(context) and calling the companion as a function behave
         * the same.
         */
        fun start(context: Context) = invoke(context)

        // Opens this page, or the login page when no user is logged in
        operator fun invoke(context: Context) {
            if (UserManager.isLogin()) {
                context.startActivity(Intent(context, SnatchHistoryRecordActivity::class.java))
                // overridePendingTransition exists only on Activity, so a plain Context starts the
                // screen with the default transition.
                if (context is Activity) {
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                }
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java))
                if (context is Activity) {
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                }
            }
        }
    }

    // Holds the 1-based page to request next. A refresh resets it to 1, and each page that
    // updateData applies moves it up by one.
    private var pageIndex = 1
    private var adapter: SnatchAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.view_recyclerview
    }

    override fun getPageName(): String {
        return "吃鸡历史记录页面"
    }

    override fun configViews() {
        mTitleBar.visibility = View.VISIBLE
        mTitleBar.setShowLine(true)
        mTitleBar.setTitle("往期记录")
        mTitleBar.setOnClickLeftListener { finish() }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SnatchAdapter()
        adapter?.bindToRecyclerView(mRecyclerView)
        // The empty view is inflated without a parent, so the layout params of its root element
        // are not applied.
        val view = LayoutInflater.from(this).inflate(R.layout.view_no_data, null)
        adapter?.setEmptyView(view)
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadRecords(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadRecords(false)
            }
        })
    }

    override fun initDatas() {
        loadRecords(true, true)
    }

    // isFirst marks the initial load from initDatas. That load fills the list at once and never
    // finishes a refresh indicator, because no gesture started one.
    private fun loadRecords(refresh: Boolean, isFirst: Boolean = false) {
        if (refresh) {
            pageIndex = 1
        }

        BookApi.getInstance().getSnatchHistoryRecord(pageIndex)
                .subscribe(object : EmptySubscriber<SnatchRecordResp>() {
                    override fun onSuccess(t: SnatchRecordResp) {
                        super.onSuccess(t)
                        if (ResponseChecker.isSuccess(t.code)) {
                            updateData(t, refresh, isFirst)
                        } else {
                            // On an error code updateData is skipped, so the spinner for the
                            // current gesture must be stopped here.
                            if (refresh) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
                            ToastUtils.showShort(t.message)
                        }
                    }

                    override fun onFailure(message: String?) {
                        if (refresh) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
                    }
                })
    }

    private fun updateData(resp: SnatchRecordResp, refresh: Boolean, isFirst: Boolean) {
        // The first page is applied without a delay or a total_page check.
        if (isFirst) {
            resp.result?.list?.let { adapter?.setNewData(it) }
            pageIndex ++
            return
        }

        // If total_page is missing it counts as 1, so a load-more beyond page 1 reports no more
        // data.
        val totalPage = resp.result?.total_page ?: 1
        if (refresh) {
            // The result is swapped in after 600 ms. setNoMoreData(false) re-enables load-more
            // after an earlier end of data.
            mRefresh.postDelayed({
                mRefresh.finishRefresh()
                mRefresh.setNoMoreData(false)
                ToastUtils.showShort("刷新成功")
                resp.result?.list?.let { adapter?.setNewData(it) }
            }, 600)
        } else {
            // pageIndex is still the page just requested. With total_page 3 and page 4 requested,
            // the list reports no more data and the counter stays at 4.
            if (totalPage < pageIndex) {
                mRefresh.finishLoadMoreWithNoMoreData()
                ToastUtils.showShort("没有更多数据")
                return
            }
            mRefresh.postDelayed({
                mRefresh.finishLoadMore()
                resp.result?.list?.let { adapter?.addData(it) }
            }, 600)
        }

        // The counter advances at once, even though the new rows appear only after the 600 ms
        // delay.
        pageIndex ++
    }

    inner class SnatchAdapter : BaseQuickAdapter<SnatchRecordResp.RecordResult.RecordList, BaseViewHolder>(R.layout.item_snatch_record) {

        /**
         * Binds one record: the avatar, the period name with the title, the lucky number, the
         * user's participation count and the draw time.
         */
        override fun convert(helper: BaseViewHolder, item: SnatchRecordResp.RecordResult.RecordList) {
            val header = helper.getView<SimpleDraweeView>(R.id.mAvatarImg)
            ImgLoader.loadAvatar(header, item.avatar, true)
            helper.setText(R.id.mContentTv, item.periods_name + " " + item.title)
                    .setText(R.id.mLuckNumTv, item.lucky_number.toString())
                    .setText(R.id.mSnatchCountTv, item.user_partake.toString())
                    .setText(R.id.mTimeTv, "开奖时间：" + item.open_time)
        }
    }
}
