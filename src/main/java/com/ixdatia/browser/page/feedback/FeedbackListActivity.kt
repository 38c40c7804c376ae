/*
 * Shows the user's feedback history as a paged list with pull-to-refresh and load-more, and opens
 * a feedback dialog through DialogUtils from an image button. getRecordList requests the page held
 * in pageIndex from BookApi. updateData then replaces or appends the adapter data and advances
 * pageIndex. The refresh layout and FeedbackDialog both enter through getRecordList. pageIndex is
 * the shared state: a refresh resets it to 1 and each accepted page moves it forward by one. The
 * companion builds the launch intent, and onDestroy calls MainActivity.loadFeedBackFlag.
 */
package com.ixdatia.browser.page.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.FeedBackResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_feedbacklist.*

class FeedbackListActivity : BaseActivity() {
    override fun getPageName(): String = "意见反馈列表"
    override fun getLayoutId(): Int = R.layout.activity_feedbacklist

    override fun configViews() {
        mTitleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        feedbackImg.setOnClickListener {
            DialogUtils.showFeedbackDialog(this)

        }
        // 设置数据为空时的空页面
        val emptyView = LayoutInflater.from(this).inflate(R.layout.view_no_data, null)
        emptyView.findViewById<ImageView>(R.id.empty_view).setImageResource(R.drawable.ic_feedback_null)
        emptyView.findViewById<TextView>(R.id.tv_no_data).text = "暂时还没有反馈哦~"
        // The adapter shows this view whenever its data list is empty, including before the first
        // page arrives.
        adapter.setEmptyView(emptyView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(mRecyclerView)
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getRecordList(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRecordList(false)
            }
        })
    }

    override fun initDatas() {
        getRecordList(true, true)
    }

    // This is the next page number to request; it is only meaningful after a refresh has set it to
    // 1.
    private var pageIndex = 0

    private val adapter = FeedBackAdapter()

    // isFirst skips the refresh-layout handling and the delay, and just swaps in the data;
    // initDatas and FeedbackDialog use it.
    fun getRecordList(isRefresh: Boolean, isFirst: Boolean = false) {
        if (isRefresh) {
            pageIndex = 1
        }
        BookApi.getInstance().getFeedBackList(pageIndex)
                .subscribe(object : EmptySubscriber<FeedBackResp>() {
                    override fun onSuccess(resp: FeedBackResp?) {
                        super.onSuccess(resp)
                        // A non-success code on the first load finishes the refresh animation, but
                        // leaves pageIndex and the list unchanged.
                        if (ResponseChecker.isSuccess(resp?.code)) {
                            updateData(resp, isRefresh, isFirst)
                        } else if (isRefresh) {
                            mRefresh.finishRefresh()
                        } else {
                            mRefresh.finishLoadMore()
                        }
                    }

                    // On failure, pageIndex is not changed, so the next load-more asks for the
                    // same page again.
                    override fun onFailure(message: String?) {
                        if (isRefresh) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
                    }
                })
    }

    private fun updateData(resp: FeedBackResp?, isRefresh: Boolean, isFirst: Boolean) {
        // The first load neither finishes the refresh indicator nor checks total_page. Example:
        // after a refresh, page 1 fills the list and pageIndex becomes 2.
        if (isFirst) {
            // 首次刷新
            resp?.result?.list?.let { adapter.setNewData(it) }
            pageIndex++
            return
        }
        // A missing total_page counts as 1, so the first load-more after page 1 ends paging.
        val total_page = resp?.result?.total_page ?: 1
        if (isRefresh) {
            // The refresh result is applied 600 ms later. pageIndex is already advanced below,
            // before the list changes. The no-more-data flag is cleared so load-more works again.
            mRefresh.postDelayed({
                mRefresh.finishRefresh()
                mRefresh.setNoMoreData(false)
                ToastUtils.showShort("刷新成功")
                resp?.result?.list?.let { adapter.setNewData(it) }
            }, 600)
        } else {
            // Example: with total_page 3, the requests for pages 2 and 3 are appended; pageIndex
            // then becomes 4, so the next response hits this branch. The request for page 4 was
            // still sent.
            if (total_page < pageIndex) {
                mRefresh.finishLoadMoreWithNoMoreData()
                ToastUtils.showShort("没有更多数据")
                return
            }
            mRefresh.postDelayed({
                mRefresh.finishLoadMore()
                resp?.result?.list?.let { adapter.addData(it) }
            }, 600)
        }
        // This runs for refreshes and accepted load-more pages, but not on the no-more-data
        // return.
        pageIndex++
    }

    inner class FeedBackAdapter :
            BaseQuickAdapter<FeedBackResp.FeedBackResult.FeedBackBean, BaseViewHolder>
            (R.layout.item_feedback) {
        /**
         * When reply is empty, the reply block is hidden and topLayout is shown; otherwise the
         * reply block is shown and topLayout is hidden.
         */
        override fun convert(helper: BaseViewHolder, item: FeedBackResp.FeedBackResult.FeedBackBean) {
            helper.setText(R.id.service_content, item.reply)
            helper.setText(R.id.service_time, ResponseChecker.formatTime(item.reply_at.toString()))
            helper.setText(R.id.user_content, item.content)
            helper.setText(R.id.user_time, ResponseChecker.formatTime(item.create_at.toString()))
            val mDrawee = helper.getView(R.id.service_avatar) as SimpleDraweeView
            ImgLoader.loadAvatar(mDrawee, item.service_avatar, true)
            val userAvatar = helper.getView(R.id.user_avatar) as SimpleDraweeView
            ImgLoader.loadAvatar(userAvatar, item.user_avatar, true)
            val serviceLayout = helper.getView(R.id.serviceLayout) as LinearLayout
            val topLayout = helper.getView(R.id.topLayout) as LinearLayout
            if (TextUtils.isEmpty(item.reply)) {
                serviceLayout.visibility = View.GONE
                topLayout.visibility = View.VISIBLE
            } else {
                serviceLayout.visibility = View.VISIBLE
                topLayout.visibility = View.GONE
            }
        }

    }

    companion object Factory {
        @JvmField
        val factory = this

        /** The push of a feedback reply (JPushReceiver) opens the list. */
        fun start(context: Context, novels_id: Int, chapters_id: Int) = invoke(context, novels_id, chapters_id)

        // 开启反馈列表页
        operator fun invoke(context: Context, novels_id: Int = 0, chapters_id: Int = 0) {
            // Both ids go into the intent as int extras named novels_id and chapters_id; they
            // default to 0.
            val intent = Intent(context, FeedbackListActivity::class.java)
            intent.putExtra("novels_id", novels_id)
            intent.putExtra("chapters_id", chapters_id)
            context.startActivity(intent)
            // The slide-in transition can only be overridden when the caller is an Activity; other
            // contexts use the default animation.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    // loadFeedBackFlag is called every time this screen is destroyed, after the base class
    // teardown.
    override fun onDestroy() {
        super.onDestroy()
        MainActivity.loadFeedBackFlag()
    }
}
