/*
 * Shows two comment lists for one book, hot and newest, with pull-to-refresh and paged loading of
 * newer pages. The book id read from the launch intent in getLayoutId is used by the adapter and
 * every request, so it must be set before configViews builds the adapter. Newest comments are
 * paged by the adapter's lastCid cursor, where 0 means a fresh first page. An event-bus event for
 * the same book reloads both lists, for example after the comment dialog posts.
 */
package com.ixdatia.browser.page.detail.moreComment

import android.app.Activity
import android.content.Intent
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.GetCommentsResp
import com.ixdatia.browser.bean.support.RefreshCommentEvent
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.detail.dialog.CommentDialog
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_more_comment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreCommentActivity : BaseActivity() {

    companion object S {
        val BOOK_ID = "BOOK_ID"

        /**
         * Lets callers write MoreCommentActivity(activity, id); a null id starts nothing.
         */
        operator fun invoke(context: Activity, bookId: Int?) {
            bookId?.let {
                context.startActivity(Intent(context, MoreCommentActivity::class.java)
                        .putExtra(BOOK_ID, it))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        fun launch(context: Activity, bookId: Int?) = invoke(context, bookId)

    }

    /**
     * A missing extra leaves mBookId at 0.
     */
    override fun getLayoutId(): Int {
        mBookId = intent.getIntExtra(BOOK_ID, 0)
        return R.layout.activity_more_comment
    }


    override fun configViews() {
        mMoreCommentRv.let {
            mMoreCommentAdapter = MoreCommentAdapter(this@MoreCommentActivity, mBookId, it)
            it.adapter = mMoreCommentAdapter
        }

        mMoreCommentContainer.setRefreshLoadListener(object : RefreshLoadLayout.DefaultRefreshLoadListener() {
            override fun onLoadMore() {
                // Asks for the page after the adapter's last comment id, or the first page when
                // there is no adapter. The spinner stops after 600 ms whether or not the response
                // has arrived.
                getNewComments(mMoreCommentAdapter?.lastCid ?: 0)
                mMoreCommentContainer.postDelayed({mMoreCommentContainer.finishRefresh()},600)
            }

            // Reloads both lists from the start.
            override fun onRefresh() {
                getNewComments(0)
                getHotComments()

                mMoreCommentContainer.postDelayed({mMoreCommentContainer.finishRefresh()},600)
            }
        })

        mMoreCommentTitleView.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })

        mBottomView.setOnClickListener {
            CommentDialog(bookId = mBookId, activity = this).show()
        }
    }

    override fun initDatas() {
        getHotComments()
        getNewComments(0)
    }

    //获取热门评论
    private fun getHotComments() {
        BookApi.getInstance().getHotComments(mBookId)
                .subscribe(object : EmptySubscriber<GetCommentsResp>() {
                    override fun onSuccess(getCommentsResp: GetCommentsResp) {
                        if (getCommentsResp.code == 200) {
                            mMoreCommentAdapter?.setHotComments(getCommentsResp.rows)
                        }
                    }
                })
    }

    //获取最新评论
    private fun getNewComments(lastCid: Int) {
        BookApi.getInstance().getNewCommentsPage(mBookId, lastCid)
                .subscribe(object : EmptySubscriber<GetCommentsResp>() {
                    override fun onSuccess(getCommentsResp: GetCommentsResp) {
                        if (getCommentsResp.code == 200) {
                            // The toast shows only when an empty page comes back while the adapter
                            // already holds a cursor, so the first load of a book with no comments
                            // stays silent. Null rows give a null size, which is not 0, so they
                            // show no toast.
                            if (getCommentsResp.rows?.size == 0 && mMoreCommentAdapter?.lastCid != 0) {
                                ToastUtils.show("已经到底部了~")
                            }
                            // A 0 cursor replaces the list, and any other cursor, such as 57,
                            // appends the page.
                            if (lastCid == 0) mMoreCommentAdapter?.setNewComments(getCommentsResp.rows) else mMoreCommentAdapter?.addNewComments(getCommentsResp.rows)
                        }
                    }
                })
    }

    /**
     * Events for other books are ignored. Both lists restart from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshComment(event: RefreshCommentEvent) {
        if (event.bookId == mBookId) {
            getHotComments()
            getNewComments(0)
        }
    }

    private var mBookId = 0
    private var mMoreCommentAdapter: MoreCommentAdapter? = null

    /**
     * Plays the slide-out animation that matches the slide-in used at launch.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun getPageName(): String {
        return "更多评论页面"

    }

}
