/*
 * Lists a book's comments in four keyed slots of mData: two fixed titles, each above a comment
 * slot that starts empty. The setters fill the slots and addNewComments extends the last one, each
 * followed by a full notifyDataSetChanged. Each row's slot key is also its view type.
 */
package com.ixdatia.browser.page.detail.moreComment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Comment
import com.ixdatia.browser.page.detail.BaseCommentAdapter

class MoreCommentAdapter(mContext: Context, bookId: Int, mRv: RecyclerView) : BaseCommentAdapter(mContext, bookId, mRv) {

    /**
     * Titles go in first and both comment slots are emptied, so until a setter runs only the two
     * headings show. GridLayoutManager with span 1 lays the rows out in a single column.
     */
    init {
        mData.replaceWithItem(typeDataHotComment, TitleData("最热书评"))
        mData.replace(typeDataNoComment, null)
        mData.replaceWithItem(typeDataNewComment, TitleData("最新书评"))
        mData.replace(typeDataSimilar, null)
        mRv.layoutManager = GridLayoutManager(mContext, 1)
    }

    override fun onBindViewHolder(holder: BaseCommentAdapter.BaseVH, position: Int) {
        holder.bindData(mData.get(position))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCommentAdapter.BaseVH {
        return when (viewType) {
            typeDataHotComment ->
                HotCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
            typeDataNewComment ->
                NewCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
            // Both comment slots share the item_comment holder; any other key falls through to the
            // footer holder.
            typeDataNoComment, typeDataSimilar ->
                CommentVH(mLayoutInflater.inflate(R.layout.item_comment, parent, false))
            else ->
                FooterVH(mLayoutInflater.inflate(R.layout.view_detail_footer, parent, false))
        }
    }



    override fun showWriteBtnOnTitle(): Boolean {
        return false
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    fun addNewComments(mComments: List<Comment>?) {
        // Appends after the comments already in the slot, unlike setNewComments, which replaces
        // them.
        mData.append(typeDataSimilar, mComments)
        notifyDataSetChanged()
    }

    fun setHotComments(mComments: List<Comment>?) {
        mData.replace(typeDataNoComment, mComments)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return mData.size()
    }


    fun setNewComments(mComments: List<Comment>?) {
        mData.replace(typeDataSimilar, mComments)
        notifyDataSetChanged()
    }

    /**
     * Id of the last row if it is a Comment. It is 0 when mData is empty or the last row is not a
     * Comment, such as when only the titles are present, so it never yields null.
     */
    val lastCid: Int?
        get() = if (mData.size() > 0) {
            val comment = mData.get(mData.size() - 1) as? Comment
            comment?.id ?: 0
        } else {
            0
        }

    // Slot keys: hot title, hot comments, new title, new comments.
    private companion object {
        val typeDataHotComment = BaseCommentAdapter.TYPE_HOT_TITLE_COMMENT
        val typeDataNoComment = BaseCommentAdapter.TYPE_DATA_HOT_COMMENT
        val typeDataNewComment = BaseCommentAdapter.TYPE_NEW_TITLE_COMMENT
        val typeDataSimilar = BaseCommentAdapter.TYPE_DATA_NEW_COMMENT
    }
}
