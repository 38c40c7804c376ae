/*
 * Shows the detail page of one book inside OriginalDetailActivity, reading the book and its
 * book_id from that parent activity. loadData calls getBookDetail, which fills the title, counts
 * and intro from the parent's mBook and then starts two independent requests: the comment list
 * feeds CommentAdapter and the related list feeds SeeAdapter. The fragment registers with EventBus
 * in initView and unregisters in onDestroy. A RefreshCommentEvent only sets updateLike, and the
 * next onResume reloads the comments. Tapping a comment's like icon toggles it through bookPraise
 * and updates that row and its item in place.
 */
package com.ixdatia.browser.page.original

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseFragment
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.TopicBean
import com.ixdatia.browser.bean.TopicCommentResp
import com.ixdatia.browser.bean.TopicInfoResp
import com.ixdatia.browser.bean.TopicResp
import com.ixdatia.browser.bean.support.RefreshCommentEvent
import com.ixdatia.browser.commonViews.OriginalItemView
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.moreComment.MoreOriginalCommentActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.share.ShareDialog
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.fg_original_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OriginalDetailFg : BaseFragment() {

    /**
     * Read before it is flipped. The first tap runs the else branch (2 lines, bottom arrow) and
     * sets it to true, so the second tap expands the intro to 100 lines.
     */
    private var isIntroSpread = false
    private var commentAdapter: CommentAdapter? = null
    private var seeAdapter: SeeAdapter? = null
    private var parentActivity: OriginalDetailActivity? = null

    override fun getLayoutRes(): Int = R.layout.fg_original_detail


    override fun initView() {
        // The subscription lasts until onDestroy, so events can arrive while the fragment is
        // paused. That is why join only sets a flag instead of touching views.
        EventBus.getDefault().register(this)
        // The host must be OriginalDetailActivity, because book_id and mBook are read from it
        // later.
        parentActivity = activity as OriginalDetailActivity

        layout_book_intro.setOnClickListener {
            if (isIntroSpread) {
                iv_spread.setImageResource(R.drawable.ic_top_arrow)
                tv_book_intro.maxLines = 100
            } else {
                iv_spread.setImageResource(R.drawable.ic_bottom_arrow)
                tv_book_intro.maxLines = 2
            }
            isIntroSpread = !isIntroSpread
        }

        //评论 listView
        rv_comment.layoutManager = LinearLayoutManager(context)
        commentAdapter = CommentAdapter()
        commentAdapter?.bindToRecyclerView(rv_comment)

        //大家在看 listView
        rv_original.layoutManager = LinearLayoutManager(context)
        seeAdapter = SeeAdapter()
        seeAdapter?.bindToRecyclerView(rv_original)

        //全部评论
        tv_book_comment.setOnClickListener {
            parentActivity?.let {
                val bookId = it.book_id
                MoreOriginalCommentActivity.Launcher.invoke(context as Activity, bookId, true)
            }
        }

        // Opens the same full comment list as tv_book_comment. tv_more is only visible when more
        // than three comments came back.
        tv_more.setOnClickListener {
            parentActivity?.let {
                val bookId = it.book_id
                MoreOriginalCommentActivity.Launcher.invoke(context as Activity, bookId, true)
            }
        }

        //分享
        shareLayout.setOnClickListener {
            // The share image stored in AppPrefs is handed straight to the dialog.
            val shareImg = AppPrefs.getShareImg()
            ShareDialog(context as Activity, shareImg = shareImg).show()
        }
    }


    fun getBookDetail() {
        // Each field is empty if parentActivity is null or mBook is null. Both
        // lists are still requested afterwards.
        tv_title.text = parentActivity?.mBook?.name
        tv_book_num.text = ResponseChecker.formatCount(parentActivity?.mBook?.word_num?.toString())
        tv_read_num.text = ResponseChecker.formatCount(parentActivity?.mBook?.read_num?.toString())
        tv_book_intro.text = parentActivity?.mBook?.info
        // The two requests run independently and may finish in either order. Each callback writes
        // only to its own views and adapter.
        getTopicCommentList()
        getTopicSeeList()
    }


    private fun getTopicCommentList() {
        parentActivity?.let {
            val bookId = it.book_id
            BookApi.getInstance().getBookCommentList(bookId, 1)
                .subscribe(object : EmptySubscriber<TopicCommentResp>() {
                    override fun onSuccess(resp: TopicCommentResp) {
                        // A null result or list leaves the comment views as they were. The count
                        // shown is the size of the returned page-1 list. For 5 entries it shows
                        // "5条", binds the first three and shows tv_more. For 2 entries it binds
                        // both and hides tv_more.
                        resp.result?.list?.let {
                            tv_comment_num.text = it.size.toString() + "条"
                            tv_comment.text = "全部评论"
                            if (it.size > 3) {
                                commentAdapter?.setNewData(it.subList(0, 3))
                                tv_more.visibility = View.VISIBLE
                            } else {
                                commentAdapter?.setNewData(it)
                                tv_more.visibility = View.GONE
                            }

                        }
                    }
                })
        }
    }

    /**
     * Binds one comment row: avatar, nickname, content, formatted time, like count and like state
     * (1 means liked), plus a like toggle.
     */
    inner class CommentAdapter : BaseQuickAdapter<TopicCommentResp.CommentBean, BaseViewHolder>(R.layout.item_original_comment) {
        override fun convert(helper: BaseViewHolder, item: TopicCommentResp.CommentBean) {
            val view = helper.getView<SimpleDraweeView>(R.id.mHead)
            val likeImg = helper.getView<ImageView>(R.id.iv_like_comment)

            ImgLoader.loadAvatar(view, item.avatar, true)
            helper.setText(R.id.authorTv, item.nickname)
                    .setText(R.id.contentTv, item.content)
                    .setText(R.id.timeTv, ResponseChecker.formatTime(item.create_time.toString()))
                    .setText(R.id.likeNumTv, item.praised_num.toString())
            // A local copy captured by both the click listener and the request callback, so
            // repeated taps on the same bound row see the toggled value. It is written back to
            // item, so a rebind shows the new state.
            var isPraised = item.is_praised

            if (isPraised == 1) {
                likeImg.setImageResource(R.drawable.ic_comment_like)
            } else {
                likeImg.setImageResource(R.drawable.ic_comment_unlike)
            }

            likeImg.setOnClickListener {
                // A logged-out user is sent to LoginActivity and no request is made.
                if (!UserManager.isLogin()) {
                    val intent = Intent(context, LoginActivity::class.java)
                    context?.startActivity(intent)
                    return@setOnClickListener
                }

                // Blocks further taps while a request is in flight. onFinish restores clickability
                // whether the request succeeded or failed.
                likeImg.isClickable = false
                val map = HashMap<String, String>()
                map["comment_id"] = item.id.toString()
                // "neutral" withdraws an existing like and "up" adds one, chosen from the current
                // local state.
                map["type"] = if (isPraised == 1) "neutral" else "up"
                BookApi.getInstance().bookPraise(map)
                        .subscribe(object : EmptySubscriber<TopicInfoResp>() {
                            override fun onSuccess(resp: TopicInfoResp?) {
                                super.onSuccess(resp)
                                if (ResponseChecker.isSuccess(resp?.code)) {
                                    if (isPraised == 1) {
                                        ToastUtils.showShort("取消成功")
                                        likeImg.setImageResource(R.drawable.ic_comment_unlike)
                                        isPraised = 0
                                    } else {
                                        ToastUtils.showShort("点赞成功")
                                        likeImg.setImageResource(R.drawable.ic_comment_like)
                                        isPraised = 1
                                    }
                                    item.is_praised = isPraised

                                    // The displayed count comes from the server's praised_num
                                    // rather than being adjusted locally. If result is null, the
                                    // count stays unchanged even though the icon has flipped.
                                    resp?.result?.let {
                                        helper.setText(R.id.likeNumTv, it.praised_num.toString())
                                        item.praised_num = it.praised_num
                                    }

                                }
                            }


                            override fun onFinish(success: Boolean, resp: TopicInfoResp?, throwable: Throwable?) {
                                super.onFinish(success, resp, throwable)
                                likeImg.isClickable = true
                            }
                        })
            }
        }
    }

    /**
     * Each row opens a new detail page for the tapped item's book_id and source_id, using the
     * parent activity as the launch context.
     */
    inner class SeeAdapter : BaseQuickAdapter<TopicBean, BaseViewHolder>(R.layout.lt_original_view) {
        override fun convert(helper: BaseViewHolder, item: TopicBean) {
            val view = helper.getView<OriginalItemView>(R.id.originalView)
            view.setData(item)
            view.setOnClickListener {
                parentActivity?.let {
                    OriginalDetailActivity.Factory.invoke(it, item.book_id, item.source_id)
                }
            }
        }

    }


    private fun getTopicSeeList() {
        parentActivity?.let {
            val bookId = it.book_id
            BookApi.getInstance().getTopicSee(bookId)
                    .subscribe(object : EmptySubscriber<TopicResp>() {
                        override fun onSuccess(resp: TopicResp) {
                            // The list is replaced only when the response code passes the check
                            // and the list is non-null. Otherwise the previous list stays.
                            if (ResponseChecker.isSuccess(resp.code)) {
                                resp.result?.list?.let {
                                    seeAdapter?.setNewData(it)
                                }
                            }
                        }
                    })
        }
    }


    /**
     * Set by join and consumed in onResume. Clearing it before reloading means several events
     * before one resume cause a single reload.
     */
    private var updateLike = false

    override fun onResume() {
        super.onResume()
        if (updateLike) {
            updateLike = false
            getTopicCommentList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. It records that the comments are stale instead of reloading at
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: RefreshCommentEvent) {
        updateLike = true
    }

    /**
     * Entry point for loading data. It delegates to getBookDetail, which fills the header and
     * fetches both lists.
     */
    override fun loadData() {
        getBookDetail()
    }

}
