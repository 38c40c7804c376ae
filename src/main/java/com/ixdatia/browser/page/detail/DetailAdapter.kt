/*
 * Builds a book detail page as one grid of mixed row types. The rows are a header, hot and new
 * comment sections, a similar-books section and an all-look section. The constructor registers
 * every section type in mData and puts a GridLayoutManager on the given RecyclerView. Each setter
 * replaces one section's content and then calls notifyDataSetChanged. The two comment setters also
 * call checkNoComment, which shows either the no-comment placeholder or the more-comments footer.
 * changeData rotates the kept full book lists and shows their next three entries.
 */
package com.ixdatia.browser.page.detail

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.Comment

class DetailAdapter(mContext: Context, bookId: Int, mRv: RecyclerView) :
    BaseCommentAdapter(mContext, bookId, mRv) {

    /**
     * These hold the full lists from the setters so that changeData can rotate them. The grid only
     * ever gets the first three books of each.
     */
    private val mSimilarData = mutableListOf<Books.Book>()
    private val mAllLookData = mutableListOf<Books.Book>()
    private var mHeaderView: View? = null

    /**
     * Each section type is registered here with either null or one placeholder item. Header, title
     * and footer rows are given plain marker objects, and the section titles carry their display
     * text.
     */
    init {
        mData.replace(TYPE_HEADER, null)
        mData.appendItem(TYPE_FOOTER_HEADER, Any())//添加header的footer标识
        mData.replaceWithItem(TYPE_DATA_NO_COMMENT, NoCommentData())//添加没有评论的view
        mData.replace(TYPE_HOT_TITLE_COMMENT, null)//添加最热书评titleView
        mData.replace(TYPE_DATA_HOT_COMMENT, null)//添加最热书评
        mData.replace(TYPE_NEW_TITLE_COMMENT, null)//添加最新书评titleView
        mData.replace(TYPE_DATA_NEW_COMMENT, null)//添加最新书评
        mData.replace(TYPE_FOOTER_COMMENT, null)//添加书评的footer标识

        mData.appendItem(TYPE_TITLE_SIMILAR, TitleData("相似书籍"))//标题 相似书籍 换一换
        mData.replace(TYPE_DATA_SIMILAR, null)//相似书籍
        mData.appendItem(TYPE_FOOTER_ALL_LOOK, Any())//添加相似书籍的footer标识
        mData.appendItem(TYPE_TITLE_ALL_LOOK, TitleData("大家都在看"))//标题 大家都在看 换一换
        mData.replace(TYPE_DATA_ALL_LOOK, null)//大家都在看

        // Header, title, footer and every comment row take the full SPAN width. Book rows and any
        // unlisted type take one cell. So SPAN book rows share a single grid row.
        val linearLayoutManager = GridLayoutManager(mContext, SPAN).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = getItemViewType(position)
                    return if (type == TYPE_HEADER
                        || type == TYPE_FOOTER_HEADER
                        || type == TYPE_TITLE_ALL_LOOK
                        || type == TYPE_FOOTER_ALL_LOOK
                        || type == TYPE_TITLE_SIMILAR
                    ) SPAN
                    else if (type == TYPE_HOT_TITLE_COMMENT
                        || type == TYPE_DATA_HOT_COMMENT
                        || type == TYPE_NEW_TITLE_COMMENT
                        || type == TYPE_DATA_NEW_COMMENT
                        || type == TYPE_DATA_NO_COMMENT
                        || type == TYPE_FOOTER_COMMENT
                    ) SPAN
                    else if (type == TYPE_DATA_ALL_LOOK
                        || type == TYPE_DATA_SIMILAR
                    ) 1
                    else
                        1
                }
            }
        }
        mRv.layoutManager = linearLayoutManager
    }

    /**
     * A null view is ignored entirely. Otherwise the view is kept for onCreateViewHolder, and the
     * header section is rebuilt with a single HeaderData item.
     */
    fun setHeader(headerView: View?) {
        headerView?.let {
            mHeaderView = headerView
            mData.clear(TYPE_HEADER)
            if (mHeaderView != null) {
                mData.appendItem(TYPE_HEADER, HeaderData())
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Only the inherited bookId field changes, and no rows are rebuilt.
     */
    fun setNewBookId(bookId: Int) {
        this.bookId = bookId
    }

    /**
     * The title row is set only for a non-empty list. For null or empty lists, the title section
     * is replaced with null.
     */
    fun setHotComments(list: List<Comment>?) {
        if ((list?.size ?: 0) > 0) {
            mData.replaceWithItem(TYPE_HOT_TITLE_COMMENT, TitleData("最热书评"))
        } else {
            mData.replace(TYPE_HOT_TITLE_COMMENT, null)
        }
        mData.replace(TYPE_DATA_HOT_COMMENT, list)
        checkNoComment()
        notifyDataSetChanged()
    }

    /**
     * For example, 5 comments show the title and comments 0 to 2, 2 comments show both, and null
     * or 0 comments remove the title.
     */
    fun setNewComments(list: List<Comment>?) {
        if ((list?.size ?: 0) > 0) {
            mData.replaceWithItem(TYPE_NEW_TITLE_COMMENT, TitleData("书友说"))
        } else {
            mData.replace(TYPE_NEW_TITLE_COMMENT, null)
        }
        // subList(0, 3) is a view backed by the caller's list, not a copy.
        if ((list?.size ?: 0) > 3) {
            mData.replace(TYPE_DATA_NEW_COMMENT, list?.subList(0, 3))
        } else {
            mData.replace(TYPE_DATA_NEW_COMMENT, list)
        }
        checkNoComment()
        notifyDataSetChanged()
    }

    fun setSimilarData(list: List<Books.Book>?) {
        list?.let {
            mSimilarData.clear()
            mSimilarData.addAll(it)
            // The full list is kept for changeData, and only the first three books are shown.
            // take(3) shows fewer when the list is shorter.
            mData.replace(TYPE_DATA_SIMILAR, list.take(3))
            notifyDataSetChanged()
        }
    }

    /**
     * This works like setSimilarData. A null list changes nothing, the full list is kept for
     * changeData, and take(3) shows at most three books.
     */
    fun setAllLookData(list: List<Books.Book>?) {
        list?.let {
            mAllLookData.clear()
            mAllLookData.addAll(it)
            mData.replace(TYPE_DATA_ALL_LOOK, list.take(3))
            notifyDataSetChanged()
        }
    }

    /**
     * This must run after a comment section changes and before notifyDataSetChanged. When either
     * section has items, the placeholder is cleared and the footer set. Otherwise the placeholder
     * returns and the footer is cleared.
     */
    fun checkNoComment() {
        if (mData.size(TYPE_DATA_HOT_COMMENT) > 0 || mData.size(TYPE_DATA_NEW_COMMENT) > 0) {
            mData.clear(TYPE_DATA_NO_COMMENT)
            mData.replaceWithItem(TYPE_FOOTER_COMMENT, Any())
        } else {
            mData.replaceWithItem(TYPE_DATA_NO_COMMENT, NoCommentData())
            mData.clear(TYPE_FOOTER_COMMENT)
        }
    }

    /**
     * The span lookup and onCreateViewHolder both read types from here, so width and layout always
     * agree for a position.
     */
    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return if (viewType == TYPE_HEADER) {
            // This uses the view stored by setHeader. A header row must not be created before
            // setHeader has stored a non-null view.
            HeaderVH(mHeaderView!!)
        } else if (viewType == TYPE_TITLE_ALL_LOOK || viewType == TYPE_TITLE_SIMILAR) {
            TitleVH(mLayoutInflater.inflate(R.layout.view_detail_title, parent, false))
        } else if (viewType == TYPE_FOOTER_HEADER || viewType == TYPE_FOOTER_ALL_LOOK) {
            FooterVH(
                mLayoutInflater.inflate(
                    R.layout.view_detail_footer,
                    parent,
                    false
                )
            )
        } else if (viewType == TYPE_DATA_ALL_LOOK || viewType == TYPE_DATA_SIMILAR) {
            DataVH(mLayoutInflater.inflate(R.layout.item_short, parent, false))
        } else if (viewType == TYPE_HOT_TITLE_COMMENT) {
            HotCommentTitleVH(
                mLayoutInflater.inflate(
                    R.layout.view_comment_title,
                    parent,
                    false
                )
            )
        } else if (viewType == TYPE_NEW_TITLE_COMMENT) {
            // Both comment titles inflate the same layout but use different holder classes.
            NewCommentTitleVH(
                mLayoutInflater.inflate(
                    R.layout.view_comment_title,
                    parent,
                    false
                )
            )
        } else if (viewType == TYPE_DATA_HOT_COMMENT || viewType == TYPE_DATA_NEW_COMMENT) {
            CommentVH(mLayoutInflater.inflate(R.layout.item_comment, parent, false))
        } else if (viewType == TYPE_DATA_NO_COMMENT) {
            NoCommentVH(mLayoutInflater.inflate(R.layout.view_no_comment, parent, false))
        } else if (viewType == TYPE_FOOTER_COMMENT) {
            MoreCommentVH(
                mLayoutInflater.inflate(
                    R.layout.item_more_comment_footer,
                    parent,
                    false
                )
            )
        } else {
            DataVH(mLayoutInflater.inflate(R.layout.item_short, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount() = mData.size()

    /**
     * The title is compared with the similar-books title text, and any other title is treated as
     * the all-look section. After loopList runs on the kept list with 3, that section shows the
     * first three of the kept list.
     */
    override fun changeData(title: String) {
        if (title == "相似书籍") {
            loopList(mSimilarData, 3)
            mData.replace(TYPE_DATA_SIMILAR, mSimilarData.take(3))
        } else {
            loopList(mAllLookData, 3)
            mData.replace(TYPE_DATA_ALL_LOOK, mAllLookData.take(3))
        }
        notifyDataSetChanged()
    }
}
