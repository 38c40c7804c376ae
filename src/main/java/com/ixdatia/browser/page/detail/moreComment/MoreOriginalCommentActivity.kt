/*
 * Shows the paged list of comments for one book or topic, whose id and kind arrive as intent
 * extras set by the Launcher companion. configViews wires up the title bar, the write-comment bar,
 * the refresh layout and the adapter, and initDatas loads page 1. Later pull-to-refresh and
 * load-more gestures call getTopicCommentList, which picks the book or topic endpoint and passes
 * each response to updateData. pageIndex is the shared cursor: it names the page to request next,
 * is reset on refresh and is advanced after each handled response. Row like buttons toggle praise
 * through the API, and a RefreshCommentEvent on the event bus reloads the list from page 1.
 */
package com.ixdatia.browser.page.detail.moreComment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.TopicCommentResp
import com.ixdatia.browser.bean.TopicInfoResp
import com.ixdatia.browser.bean.support.RefreshCommentEvent
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.dialog.CommentDialog
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_more_original_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

/**
 * @description: 更多原创评论
 */
class MoreOriginalCommentActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Invoked as MoreOriginalCommentActivity(context, id, isBook); only id and isBook are
         * passed on as extras.
         */
        operator fun invoke(
            context: Activity,
            id: Int,
            isBook: Boolean,
            requestCode: Int? = -1
        ) {
            context.startActivity(Intent(context, MoreOriginalCommentActivity::class.java).apply {
                putExtra("id", id)
                putExtra("isBook", isBook)
            })
            // Slides the new page in from the right; finish below plays the matching slide-out.
            context.overridePendingTransition(
                R.anim.in_from_right,
                R.anim.stay_300
            )
        }
    }

    /**
     * Created in configViews; nullable so the calls made before or without it are skipped rather
     * than failing.
     */
    private var commentAdapter: CommentAdapter? = null

    //书籍/文章id
    private var topicId: Int = 0

    //是否是书籍
    private var isBook: Boolean = false

    /**
     * The 1-based page number sent with the next request, not the last page received.
     */
    private var pageIndex = 1

    /**
     * Reads the launch extras while supplying the layout. A missing id falls back to 0, and a
     * missing flag falls back to false, which selects the topic endpoints.
     */
    override fun getLayoutId(): Int {
        topicId = intent.getIntExtra("id", 0)
        isBook = intent.getBooleanExtra("isBook", false)
        return R.layout.activity_more_original_comment
    }

    override fun getPageName(): String = "原创评论页面"

    override fun configViews() {
        // Registered here and unregistered in onDestroy, so join only receives events while the
        // page exists.
        EventBus.getDefault().register(this)
        mMoreCommentTitleView.setOnClickLeftListener {
            finish()
        }
        // Writing a comment needs a session: guests are sent to the login page, and logged-in
        // users get the comment dialog for this id and kind.
        mCommentRl.setOnClickListener {
            if (!UserManager.isLogin()) {
                startActivity(Intent(this, LoginActivity::class.java))
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            } else {
                CommentDialog(topicId, this, isBook).show()
            }
        }

        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh starts again from page 1; load-more continues from the current
                // pageIndex.
                getTopicCommentList(true, false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getTopicCommentList(false, false)
            }

        })

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        commentAdapter = CommentAdapter()
        commentAdapter?.bindToRecyclerView(mRecyclerView)
        // Inflated without a parent and shown by the adapter whenever its data list is empty, with
        // the comment-specific icon and prompt.
        var view = LayoutInflater.from(this).inflate(R.layout.view_no_data, null)
        view.findViewById<ImageView>(R.id.mNoDataIv).setImageResource(R.drawable.ic_comment_null)
        var noDataTv = view.findViewById<View>(R.id.tv_no_data)
        (noDataTv as TextView).text = "评论什么的，刚刚好你是第一个~\n  点下方写评论，充当第一人！"
        commentAdapter?.setEmptyView(view)
    }

    override fun initDatas() {
        // isFirst marks the initial load, which fills the list directly without driving the
        // refresh layout's indicators.
        getTopicCommentList(true, true)
    }

    private fun getTopicCommentList(isRefresh: Boolean, isFirst: Boolean) {
        // Resetting here means every refresh requests page 1, whatever was loaded before.
        if (isRefresh) {
            pageIndex = 1
        }
        if (isBook) {
            BookApi.getInstance().getBookCommentList(topicId, pageIndex)
                .subscribe(object : EmptySubscriber<TopicCommentResp>() {
                    override fun onSuccess(resp: TopicCommentResp) {
                        updateData(resp, isRefresh, isFirst)
                    }

                    override fun onFinish(isSuccess: Boolean, resp: TopicCommentResp?, e: Throwable?) {
                        super.onFinish(isSuccess, resp, e)
                        // On failure no updateData runs, so a user-started refresh or load-more is
                        // closed here to stop its spinner; the initial load has no spinner to
                        // close.
                        if (!isSuccess && !isFirst) {
                            if (isRefresh) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
                        }
                    }

                })
        } else {
            BookApi.getInstance().getTopicCommentList(topicId, pageIndex)
                .subscribe(object : EmptySubscriber<TopicCommentResp>() {
                    override fun onSuccess(resp: TopicCommentResp) {
                        updateData(resp, isRefresh, isFirst)
                        //保存总评论数
                        resp.result?.let {
                            var totalComment = it.total_number
                            AddressSelection.saveCommentCount(topicId, totalComment)
                        }
                    }

                    override fun onFinish(isSuccess: Boolean, resp: TopicCommentResp?, e: Throwable?) {
                        super.onFinish(isSuccess, resp, e)
                        if (!isSuccess && !isFirst) {
                            if (isRefresh) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
                        }
                    }

                })
        }
    }

    private fun updateData(resp: TopicCommentResp, isRefresh: Boolean, isFirst: Boolean) {
        // The header count follows every successful response, e.g. total_number 12 shows "12条".
        resp.result?.let { tv_comment.text = "${it.total_number}条" }
        if (isFirst) {
            resp.result?.list?.let {
                commentAdapter?.setNewData(it)
            }
            // Advances even when the list is null, so after the first load the next load-more asks
            // for page 2.
            pageIndex++
        } else {
            // A response without result counts as a single page.
            var totalPager = resp.result?.total_page ?: 1
            if (isRefresh) {
                // The list swap and spinner stop are delayed 600 ms, but pageIndex is advanced at
                // once below, so a gesture in that window already sees the new page number.
                mRefresh.postDelayed({
                    mRefresh.finishRefresh()
                    // Clears any earlier no-more-data state so load-more works again after a
                    // refresh.
                    mRefresh.setNoMoreData(false)
                    ToastUtils.showShort("刷新成功")
                    resp.result?.list?.let {
                        commentAdapter?.setNewData(it)
                    }

                }, 600)
            } else {
                // pageIndex is the page just fetched. With total_page 3, the fetch of page 4 lands
                // here, ends load-more for good and returns without advancing, so pageIndex stays
                // 4.
                if (totalPager < pageIndex) {
                    mRefresh.finishLoadMoreWithNoMoreData()
                    ToastUtils.showShort("没有更多数据")
                    return
                }
                mRefresh.postDelayed({
                    mRefresh.finishLoadMore()
                    resp.result?.list?.let {
                        commentAdapter?.addData(it)
                    }

                }, 600)
            }

            // E.g. refresh fetches page 1 and leaves 2; each load-more with data then fetches and
            // moves one page on.
            pageIndex++

        }
    }

    /**
     * Inner so the row click code can read isBook and open the login page from this activity.
     */
    inner class CommentAdapter :
        BaseQuickAdapter<TopicCommentResp.CommentBean, BaseViewHolder>(R.layout.item_original_comment) {
        override fun convert(helper: BaseViewHolder, item: TopicCommentResp.CommentBean) {
            var headIv = helper.getView<SimpleDraweeView>(R.id.mHead)
            var likeIv = helper.getView<ImageView>(R.id.mLikeIv)
            ImgLoader.loadAvatar(headIv, item.avatar, true)
            helper.setText(R.id.authorTv, item.nickname)
                .setText(R.id.mContentTv, item.content)
                .setText(R.id.mTimeTv, ResponseChecker.formatTime(item.create_time.toString()))
                .setText(R.id.mLikeNumTv, item.praised_num.toString())
            // A local var captured by the click listener and both callbacks, so after a successful
            // toggle the next tap on the same row sends the opposite type without a rebind. Only 1
            // counts as liked.
            var praised = item.is_praised
            if (praised == 1) {
                likeIv.setImageResource(R.drawable.ic_comment_like)
            } else {
                likeIv.setImageResource(R.drawable.ic_comment_unlike)
            }
            likeIv.setOnClickListener {
                if (!UserManager.isLogin()) {
                    startActivity(Intent(this@MoreOriginalCommentActivity, LoginActivity::class.java))
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                    return@setOnClickListener
                }
                // Stays unclickable until onFinish, so repeated taps cannot send a second request
                // while one is in flight.
                likeIv.isClickable = false
                var map = HashMap<String, String>()
                map["comment_id"] = item.id.toString()
                // "neutral" withdraws an existing like and "up" adds one, chosen from the current
                // state.
                map["type"] = if (praised == 1) "neutral" else "up"
                if (isBook) {
                    BookApi.getInstance()
                        .praiseBookComment(map)
                        .subscribe(object : EmptySubscriber<TopicInfoResp>() {
                            override fun onSuccess(resp: TopicInfoResp?) {
                                super.onSuccess(resp)
                                if (ResponseChecker.isSuccess(resp?.code)) {
                                    if (praised == 1) {
                                        ToastUtils.showShort("取消成功")
                                        likeIv.setImageResource(R.drawable.ic_comment_unlike)
                                        praised = 0
                                    } else {
                                        ToastUtils.showShort("点赞成功")
                                        likeIv.setImageResource(R.drawable.ic_comment_like)
                                        praised = 1
                                    }
                                    // Written back to the bean so that a later rebind of this row
                                    // shows the new state.
                                    item.is_praised = praised
                                    resp?.let {
                                        var result = it.result
                                        result?.let {
                                            // The count shown comes from the server's result, not
                                            // from adding or subtracting locally.
                                            helper.setText(R.id.mLikeNumTv, it.praised_num.toString())
                                            item.praised_num = it.praised_num
                                            // Only the book branch notifies; the topic branch
                                            // below updates the row alone.
                                            AddressSelection.notifyCommentChanged(0)
                                        }
                                    }
                                }
                            }

                            override fun onFinish(
                                isSuccess: Boolean,
                                resp: TopicInfoResp?,
                                e: Throwable?
                            ) {
                                super.onFinish(isSuccess, resp, e)
                                // Runs on success and failure alike, so the button is always
                                // re-enabled after the request ends.
                                likeIv.isClickable = true
                            }

                        })
                } else {
                    BookApi.getInstance()
                        .praiseTopicComment(map)
                        .subscribe(object : EmptySubscriber<TopicInfoResp>() {
                            override fun onSuccess(resp: TopicInfoResp?) {
                                super.onSuccess(resp)
                                if (ResponseChecker.isSuccess(resp?.code)) {
                                    if (praised == 1) {
                                        ToastUtils.showShort("取消成功")
                                        likeIv.setImageResource(R.drawable.ic_comment_unlike)
                                        praised = 0
                                    } else {
                                        ToastUtils.showShort("点赞成功")
                                        likeIv.setImageResource(R.drawable.ic_comment_like)
                                        praised = 1
                                    }
                                    item.is_praised = praised
                                    resp?.let {
                                        var result = it.result
                                        result?.let {
                                            helper.setText(R.id.mLikeNumTv, it.praised_num.toString())
                                            item.praised_num = it.praised_num
                                        }
                                    }
                                }
                            }

                            override fun onFinish(
                                isSuccess: Boolean,
                                resp: TopicInfoResp?,
                                e: Throwable?
                            ) {
                                super.onFinish(isSuccess, resp, e)
                                likeIv.isClickable = true
                            }

                        })
                }
            }

        }

    }

    /**
     * Plays the exit animation after super.finish, covering both the title bar's back action and
     * other callers.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    /**
     * Runs on the main thread because it rebuilds the list. Events with bookId 0 or below are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: RefreshCommentEvent) {
        if (event.bookId > 0) {
            // Reuses the first-load path: pageIndex returns to 1 and the list is replaced, but the
            // refresh layout's no-more-data state is left as it was.
            initDatas()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
