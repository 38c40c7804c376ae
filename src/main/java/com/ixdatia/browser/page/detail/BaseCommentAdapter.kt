/*
 * Abstract RecyclerView adapter for a book detail screen that supplies view holders for
 * similar-book covers, section titles, comment rows, a more-comments row and an empty-comment row,
 * while subclasses fill mData and map the TYPE_ constants to these holders. Each holder's bindData
 * receives one row object and keeps it for its click handler. Comment rows host a nested reply
 * adapter that shows at most three replies plus a footer that toggles between collapsed and
 * expanded, and it keeps that choice when the same comment is rebound. Comment and reply actions
 * check UserManager.isLogin and open LoginActivity otherwise. Many click handlers cast mContext to
 * Activity, so the adapter needs an Activity context.
 */
package com.ixdatia.browser.page.detail

import android.app.Activity
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.bean.Base
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.Comment
import com.ixdatia.browser.bean.SubComment
import com.ixdatia.browser.commonViews.CateTitleView
import com.ixdatia.browser.page.detail.dialog.CommentDialog
import com.ixdatia.browser.page.detail.dialog.ReplyDialog
import com.ixdatia.browser.page.detail.moreComment.MoreCommentActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.extensions.LayoutContainer

/**
 * bookId is a var that click handlers read at tap time, so changing it affects later comment,
 * reply, upvote and more-comments actions without rebinding.
 */
abstract class BaseCommentAdapter(
    private val mContext: Context,
    var bookId: Int,
    val mRv: RecyclerView
) : RecyclerView.Adapter<BaseCommentAdapter.BaseVH>() {

    /**
     * Shared with the nested CommentReplyAdapter, which inflates its reply rows through this same
     * inflater.
     */
    protected val mLayoutInflater = LayoutInflater.from(mContext)
    /**
     * Row store grouped by the TYPE_ view-type constants in the companion object; nothing in this
     * class reads it, so filling and reading it is left to subclasses.
     */
    protected val mData = XList()

    /**
     * Hook that TitleVH's change button calls with the bound section title; the default does
     * nothing.
     */
    open fun changeData(title: String) {}

    // 是否在评论标题右侧显示写书评按钮
    protected open fun showWriteBtnOnTitle(): Boolean = true

    // 将列表头部的元素依次移到末尾，共移动 loopSize 次
    fun loopList(list: MutableList<Books.Book>?, loopSize: Int) {
        // Returns early on null or empty input, because removeAt(0) on an empty list would throw.
        if (null == list || list.size == 0) return

        // Rotates in place, e.g. [A, B, C, D] with loopSize 2 becomes [C, D, A, B]; a loopSize of
        // 0 or less leaves the list unchanged, and a loopSize equal to the size gives the original
        // order back.
        for (i in 0 until loopSize) {
            list.add(list.removeAt(0))
        }
    }

    /**
     * Common holder for all outer rows; LayoutContainer exposes containerView, and the no-op
     * bindData lets static rows such as HeaderVH and FooterVH skip an override.
     */
    open inner class BaseVH(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        open fun bindData(data: Any?) {}

    }

    /**************************************************相似检索封面********************************************************/
    inner class HeaderData

    /**
     * Cover cell for one similar book; the whole cell is clickable and uses the book stored by the
     * last bindData.
     */
    inner class DataVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        var mItemData: Books.Book? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
            if (null == data) return

            // Expects a Books.Book; the stored book is what onClick later opens.
            mItemData = (data as Books.Book)
            ImgLoader.loadImg(containerView.findViewById<SimpleDraweeView>(R.id.iv_short_icon), mItemData?.cover)
            containerView.findViewById<TextView>(R.id.tv_short_book_name).text = mItemData!!.book_name
            containerView.findViewById<TextView>(R.id.tv_short_author).text = mItemData!!.author

        }

        override fun onClick(v: View) {
            // If the holder was never bound, the book id falls back to 0.
            BookDetailActivity.start(mContext as Activity, mItemData?.book_id ?: 0)
        }
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView)

    inner class FooterVH(itemView: View) : BaseVH(itemView)

    /**
     * Wraps a section title so title holders can both show it and pass it back to changeData.
     */
    inner class TitleData(var mTitle: String)

    inner class TitleVH(itemView: View) : BaseVH(itemView) {
        var mItemData: TitleData? = null

        init {
            // The button is looked up with ?., so a layout without vChangeData gets no listener; a
            // tap rotates the icon, then asks the adapter to change the data for this title, which
            // needs bindData to have run first.
            containerView.findViewById<View>(R.id.vChangeData)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ResponseChecker.rotateIcon(containerView.findViewById<ImageView>(R.id.ivChangeData))
                    changeData(mItemData!!.mTitle)
                }

            })
        }

        override fun bindData(data: Any?) {
            if (null == data) return

            mItemData = (data as TitleData)
            containerView.findViewById<CateTitleView>(R.id.ct_cate).setTitle(mItemData!!.mTitle)
        }
    }
    /**************************************************-END-********************************************************/

    /**************************************************更多评论********************************************************/

    // 热门标题
    inner class HotCommentTitleVH(itemView: View) : BaseVH(itemView) {
        /**
         * Tapping the write stub opens CommentDialog for bookId when logged in, otherwise it
         * launches LoginActivity.
         */
        init {
            containerView.findViewById<View>(R.id.mWriteCommentStubView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (UserManager.isLogin()) {
                        CommentDialog(bookId, mContext).show()
                    } else {
                        LoginActivity.launch(mContext as Activity)
                    }
                }
            })
        }

        override fun bindData(data: Any?) {
            if (data !is TitleData) return

            val itemData = data
            containerView.findViewById<TextView>(R.id.mCommentTitleNameTv).text = itemData.mTitle
            // All three write views are shown or hidden together, so when showWriteBtnOnTitle is
            // false the stub can no longer be tapped either.
            if (showWriteBtnOnTitle()) {
                containerView.findViewById<ImageView>(R.id.mWriteCommentIv).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.mWriteCommentTv).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.mWriteCommentStubView).visibility = View.VISIBLE
            } else {
                containerView.findViewById<ImageView>(R.id.mWriteCommentIv).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.mWriteCommentTv).visibility = View.GONE
                containerView.findViewById<View>(R.id.mWriteCommentStubView).visibility = View.GONE
            }
        }

    }

    // 全部标题
    inner class NewCommentTitleVH(itemView: View) : BaseVH(itemView) {
        /**
         * Same write-comment click behaviour as HotCommentTitleVH, but this title never hides the
         * write button.
         */
        init {
            containerView.findViewById<View>(R.id.mWriteCommentStubView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (UserManager.isLogin()) {
                        CommentDialog(bookId, mContext).show()
                    } else {
                        LoginActivity.launch(mContext as Activity)
                    }
                }
            })
        }

        override fun bindData(data: Any?) {
            if (data !is TitleData) return
            val itemData = data
            containerView.findViewById<TextView>(R.id.mCommentTitleNameTv).text = itemData.mTitle
        }
    }


    // 评论内容
    inner class CommentVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        /**
         * Kept between binds so bindData can tell whether the holder is rebound with the same
         * comment.
         */
        private var itemData: Comment? = null

        init {
            // The nested list and its CommentReplyAdapter are set up once per holder and reused
            // for every comment bound later.
            containerView.findViewById<RecyclerView>(R.id.mSubCommentsRv).layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            containerView.findViewById<RecyclerView>(R.id.mSubCommentsRv).adapter = CommentReplyAdapter()
            containerView.findViewById<View>(R.id.vPraseRect).setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
            if (data !is Comment) return
            val temp = data
            // True when the new comment has the same id as the one already shown, e.g. after the
            // upvote callback calls notifyDataSetChanged; passed on as keepState so an expanded
            // reply list stays expanded.
            val update = (temp.id) == (itemData?.id)
            itemData = temp

            ImgLoader.loadAvatar(containerView.findViewById<SimpleDraweeView>(R.id.mCommentAvatarIv), itemData!!.avatar)
            // Only an empty nickname falls back to the "书友" prefix plus user_id; a null nickname
            // fails the isEmpty check and is set as it is.
            containerView.findViewById<TextView>(R.id.mCommentUserNameTv).text = if (itemData!!.nickname?.isEmpty() == true) {
                "书友${itemData!!.user_id}"
            } else {
                itemData!!.nickname
            }
            containerView.findViewById<TextView>(R.id.mCommentContentTv).text = itemData!!.content
            containerView.findViewById<TextView>(R.id.mCommentTimeTv).text = itemData!!.create_at
            containerView.findViewById<TextView>(R.id.mCommentUpCountTv).text = (itemData?.agree_num ?: 0).toString()
            // is_agree 0 shows the default thumb in grey, and any other value shows the raised
            // thumb in the primary color.
            if (itemData?.is_agree == 0) {
                containerView.findViewById<ImageView>(R.id.mCommentUpIv).setImageResource(R.drawable.thumbs_default)
                containerView.findViewById<TextView>(R.id.mCommentUpCountTv).setTextColor(
                    ResourcesCompat.getColor(
                        mContext.resources,
                        R.color.common_h3,
                        mContext.theme
                    )
                )
            } else {
                containerView.findViewById<ImageView>(R.id.mCommentUpIv).setImageResource(R.drawable.thumbs_up)
                containerView.findViewById<TextView>(R.id.mCommentUpCountTv).setTextColor(
                    ResourcesCompat.getColor(
                        mContext.resources,
                        R.color.colorPrimary,
                        mContext.theme
                    )
                )
            }

            setScore(itemData?.star ?: 0)
            // The nested list is hidden when there are no replies, but the adapter still gets the
            // empty list so old reply rows are cleared.
            if ((itemData?.sub?.size ?: 0) > 0) {
                containerView.findViewById<RecyclerView>(R.id.mSubCommentsRv).visibility = View.VISIBLE
            } else {
                containerView.findViewById<RecyclerView>(R.id.mSubCommentsRv).visibility = View.GONE
            }
            (containerView.findViewById<RecyclerView>(R.id.mSubCommentsRv).adapter as CommentReplyAdapter).setData(itemData?.sub, update)
        }

        /**
         * Star n is lit when starLevel is greater than n - 1, e.g. 3 lights stars one to three, 0
         * or less lights none, and anything above 5 lights all five.
         */
        private fun setScore(starLevel: Int) {
            containerView.findViewById<ImageView>(R.id.mCommentStar1Iv).setImageResource(if (starLevel > 0) R.drawable.positive_star else R.drawable.negative_star)
            containerView.findViewById<ImageView>(R.id.mCommentStar2Iv).setImageResource(if (starLevel > 1) R.drawable.positive_star else R.drawable.negative_star)
            containerView.findViewById<ImageView>(R.id.mCommentStar3Iv).setImageResource(if (starLevel > 2) R.drawable.positive_star else R.drawable.negative_star)
            containerView.findViewById<ImageView>(R.id.mCommentStar4Iv).setImageResource(if (starLevel > 3) R.drawable.positive_star else R.drawable.negative_star)
            containerView.findViewById<ImageView>(R.id.mCommentStar5Iv).setImageResource(if (starLevel > 4) R.drawable.positive_star else R.drawable.negative_star)
        }

        override fun onClick(v: View?) {
            if (v == containerView.findViewById<View>(R.id.vPraseRect)) {
                // Skips the request when this comment is already marked as agreed, so the local
                // count is not raised twice.
                if (itemData?.is_agree == 1) return
                BookApi.getInstance().agreeComment(bookId, itemData?.id ?: 0)
                    .subscribe(object : EmptySubscriber<Base>() {
                        override fun onSuccess(t: Base?) {
                            // Only a response code of 200 updates the local count and flag;
                            // notifyDataSetChanged then rebinds the whole outer list, and this
                            // holder keeps its reply state because the id matches.
                            if (t?.code == 200) {
                                itemData?.agree_num = (itemData?.agree_num ?: 0) + 1
                                itemData?.is_agree = 1
                                notifyDataSetChanged()
                            }
                        }
                    })
            } else if (v == itemView) {
                if (!UserManager.isLogin()) {
                    ToastUtils.showToast("请先登录")
                    LoginActivity.launch(mContext as Activity)
                    return
                }

                // Replying to the top-level comment passes null as the third argument, with the
                // comment id and its author's nickname.
                itemData?.id?.let {
                    ReplyDialog(
                        bookId, it, null, itemData?.nickname, mContext
                    ).show()
                }
            }
        }

        // 评论回复
        inner class CommentReplyAdapter : RecyclerView.Adapter<CommentReplyAdapter.BaseReplyVH>() {
            /**
             * Used both as view types and as the XList group keys for reply rows and the footer.
             */
            private val SUB_DATA = 1
            private val SUB_FOOTER = 2

            /**
             * mReplyOriginData holds every reply of the bound comment, while mReplyData holds only
             * the rows on screen, meaning up to three replies or all of them, plus an optional
             * footer.
             */
            private val mReplyOriginData = mutableListOf<SubComment>()
            private val mReplyData = XList()

            /**
             * mReplyData still holds the previous state when isPackageReply is checked, e.g. with
             * five replies already expanded and the same comment rebound, all five stay with a
             * collapse footer; a different comment is always collapsed to three with an expand
             * footer.
             */
            fun setData(subs: List<SubComment>?, keepState: Boolean) {
                mReplyOriginData.clear()
                subs?.let {
                    mReplyOriginData.addAll(subs)
                }
                // 是否保持用户点击的"展开剩余回复"的状态
                if (keepState && !isPackageReply()) {
                    spreadReply()
                } else {
                    packageReply()
                }
                notifyDataSetChanged()
            }

            // 此时点击了展开，那么更新footer为收起
            private fun spreadReply() {
                // Shows every reply; a collapse footer is added only when there are more than
                // three, otherwise no footer is needed.
                mReplyData.replace(SUB_DATA, mReplyOriginData)
                if (mReplyOriginData.size > 3) {
                    mReplyData.replaceWithItem(SUB_FOOTER, SpreadFooter())
                } else {
                    mReplyData.clear(SUB_FOOTER)
                }
            }

            // 此时点击了收起，那么更新footer为展开
            private fun packageReply() {
                // With more than three replies, e.g. five, the first three are shown with an
                // expand footer; with three or fewer, all are shown and no footer is kept.
                if (mReplyOriginData.size > 3) {
                    mReplyData.replace(SUB_DATA, mReplyOriginData.subList(0, 3))
                    mReplyData.replaceWithItem(SUB_FOOTER, PackagedFooter())
                } else {
                    mReplyData.replace(SUB_DATA, mReplyOriginData)
                    mReplyData.clear(SUB_FOOTER)
                }
            }

            /**
             * Counts as collapsed when the footer group is null, empty, or holds anything but a
             * SpreadFooter, so a short reply list with no footer also reports true.
             */
            private fun isPackageReply(): Boolean {
                val footers = mReplyData.getTypeData(SUB_FOOTER)
                if (footers?.size == 0 || footers?.get(0) !is SpreadFooter) {
                    return true
                } else {
                    return false
                }
            }

            override fun getItemViewType(position: Int): Int {
                // The view type is the XList group that the row at this position belongs to.
                return mReplyData.getType(position)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseReplyVH {
                // Every view type other than SUB_DATA gets the footer holder.
                return if (viewType == SUB_DATA) {
                    ReplyCommentVH(
                        mLayoutInflater.inflate(R.layout.item_reply_comment, parent, false)
                    )
                } else {
                    ReplyCommentFooterVH(
                        mLayoutInflater.inflate(
                            R.layout.item_reply_comment_footer,
                            parent,
                            false
                        )
                    )
                }
            }

            override fun getItemCount(): Int = mReplyData.size()

            override fun onBindViewHolder(holder: BaseReplyVH, position: Int) {
                holder.bindData(mReplyData.get(position))
            }


            inner class ReplyCommentVH(itemView: View) : BaseReplyVH(itemView), View.OnClickListener {

                private var subComment: SubComment? = null

                init {
                    itemView.setOnClickListener(this)
                }

                /**
                 * Builds text such as nickname + "回复" + be_nickname + "：" + content, leaving out
                 * the reply part when be_nickname is empty.
                 */
                override fun bindData(data: Any?) {
                    if (data !is SubComment) return
                    subComment = data

                    val content = subComment!!.nickname +
                            (if (TextUtils.isEmpty(subComment!!.be_nickname)) {
                                ""
                            } else {
                                "回复${subComment!!.be_nickname}"
                            }) + "：" + subComment!!.content
                    val sb = SpannableString(content)

                    try {
                        val fromColor = ResourcesCompat.getColor(
                            mContext.resources,
                            R.color.common_h3,
                            mContext.theme
                        )
                        val fsc = ForegroundColorSpan(fromColor)
                        val fsc2 = ForegroundColorSpan(fromColor)
                        // The nickname span covers 0 to len, and the target span starts at len + 2
                        // to skip the two characters of "回复"; e.g. "Tom" and "Amy" give spans 0 to
                        // 3 and 5 to 8.
                        val len = subComment!!.nickname?.length ?: 0
                        if (len > 0) {
                            sb.setSpan(fsc, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        val len2 = subComment!!.be_nickname?.length ?: 0
                        if (len2 > 0) {
                            sb.setSpan(
                                fsc2,
                                len + 2,
                                len + 2 + len2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    } catch (e: Exception) {
                    }

                    (itemView as TextView?)?.text = sb
                }

                override fun onClick(v: View?) {
                    if (!UserManager.isLogin()) {
                        ToastUtils.showToast("请先登录")
                        LoginActivity.launch(mContext as Activity)
                        return
                    }

                    // Replying to a reply passes the parent comment id with the reply author's
                    // user_id and nickname, so the dialog targets that user inside the comment's
                    // thread.
                    subComment?.let {
                        ReplyDialog(
                            bookId, itemData?.id, it.user_id, it.nickname,
                            mContext
                        ).show()
                    }
                }
            }

            inner class ReplyCommentFooterVH(var subItemView: View) : BaseReplyVH(subItemView), View.OnClickListener {

                private var footerData: Any? = null

                init {
                    subItemView.setOnClickListener(this)
                }

                /**
                 * A PackagedFooter means the list is collapsed and offers to expand the rest,
                 * while any other footer offers to collapse.
                 */
                override fun bindData(data: Any?) {
                    footerData = data
                    if (footerData is PackagedFooter) {
                        (subItemView as TextView?)?.text = "展开剩余回复"
                    } else {
                        (subItemView as TextView?)?.text = "折叠回复"
                    }
                }

                /**
                 * Toggles between the two states and refreshes only the nested reply list, not the
                 * outer adapter.
                 */
                override fun onClick(v: View?) {
                    // 将所有评论都添加到data中
                    if (footerData is PackagedFooter) spreadReply() else packageReply()

                    notifyDataSetChanged()
                }
            }

            open inner class BaseReplyVH(
                override val containerView: View
            ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
                open fun bindData(data: Any?) {}

            }
        }

        /**
         * Empty marker types; footers are told apart only by their class, and they are the values
         * that isPackageReply and the footer holder check.
         */
        inner class PackagedFooter

        inner class SpreadFooter

    }


    /**
     * Any tap on this row opens MoreCommentActivity for the current bookId.
     */
    inner class MoreCommentVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            MoreCommentActivity.launch(mContext as Activity, bookId)
        }

    }


    /**
     * Marker row object for the empty-comment state; NoCommentVH needs no bound data.
     */
    inner class NoCommentData

    inner class NoCommentVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Tapping the empty-comment row asks the user to log in first, and otherwise opens
         * CommentDialog for bookId.
         */
        override fun onClick(v: View?) {
            if (!UserManager.isLogin()) {
                ToastUtils.showToast("请先登录")
                LoginActivity.launch(mContext as Activity)
                return
            }
            CommentDialog(bookId, mContext).show()
        }
    }

    /**
     * View-type constants shared with subclasses; each must stay distinct, because RecyclerView
     * picks the holder from the type alone.
     */
    companion object {
        val TYPE_HEADER = 1
        val TYPE_FOOTER_HEADER = 2
        val TYPE_TITLE_SIMILAR = 3
        val TYPE_DATA_SIMILAR = 4
        val TYPE_TITLE_ALL_LOOK = 5
        val TYPE_DATA_ALL_LOOK = 6
        val TYPE_FOOTER_ALL_LOOK = 7
        val TYPE_HOT_TITLE_COMMENT = 8
        val TYPE_DATA_HOT_COMMENT = 9
        val TYPE_NEW_TITLE_COMMENT = 10
        val TYPE_DATA_NEW_COMMENT = 11
        val TYPE_FOOTER_COMMENT = 12
        val TYPE_DATA_NO_COMMENT = 13
        val SPAN = 3
    }
}
