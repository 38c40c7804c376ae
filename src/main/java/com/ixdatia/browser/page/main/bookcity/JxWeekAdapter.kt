/*
 * Shows a weekly book list in a RecyclerView, with one large card at position 0 and small cards
 * after it, and offers a rotate-by-five refresh. setDate keeps the caller's list and fills mData
 * from its first five books. changeDate rotates that same list in place, refills mData and
 * redraws. onCreateViewHolder picks a holder class from getItemViewType, and each holder opens
 * BookDetailActivity with its book's id when tapped.
 */
package com.ixdatia.browser.page.main.bookcity

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader

/**
 * mContext must be an Activity, because both holders cast it to Activity when an item is clicked.
 */
class JxWeekAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds the displayed items. onBindViewHolder reads it by position, and getItemCount returns
     * its size.
     */
    protected val mData = XList()

    //原始数据
    private var originData: MutableList<Books.Book> = mutableListOf()

    /** 列表采用两种布局，因此getItemViewType 有两个返回值  */
    var ITEM_BIG = 0
        private set

    val ITEM_SMALL = 1

    /**
     * Requires at least five books, or subList(1, 5) throws. Index 0 feeds the big card and
     * indices 1 to 4 feed the small cards.
     */
    fun setDate(objects: MutableList<Books.Book>) {
        // The list is kept by reference, so the rotation done by changeDate also reorders the
        // caller's list.
        this.originData = objects
        mData.replaceWithItem(ITEM_BIG, originData.get(0)) // 这是上面的视图
        mData.replace(ITEM_SMALL, originData.subList(1, 5)) // 这是下面的视图
        notifyDataSetChanged()
    }

    // 实现轮循换一批方法
    fun loopList(loopList: MutableList<Books.Book>, loopSize: Int) {
        // Each pass moves the head to the tail. For a list of ten books A to J with loopSize 5,
        // the order becomes F to J, then A to E. An empty list throws on removeAt.
        for (i in 0 until loopSize) {
            val firstData = loopList.removeAt(0)
            loopList.add(firstData)
        }
        // Refills from originData rather than loopList. This works for changeDate, which passes
        // originData itself, so here the big card gets F and the small cards get G to J.
        mData.replaceWithItem(ITEM_BIG, originData.get(0)) // 这是上面的视图
        mData.replace(ITEM_SMALL, originData.subList(1, 5)) // 这是下面的视图
    }

    // 换一批：将原始数据轮转5个位置后刷新
    fun changeDate() {
        // loopList does not notify the adapter, so the refresh must follow it.
        loopList(originData, 5)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 根据viewType创建不同的ViewHolder
        if (viewType == ITEM_BIG) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_jx_week_big, parent, false)
            return ViewHolderBig(view, mContext)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_short_noshadow, parent, false)
            return ViewHolderSmall(view, mContext)
        }
    }

    /**
     * The holder class follows getItemViewType, so position 0 binds a big card and every other
     * position binds a small one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 用holder绑定数据;mData不需要管两种布局直接填满就OK
        if (holder is ViewHolderBig) {
            holder.bindData(mData.get(position))
        } else if (holder is ViewHolderSmall) {
            holder.bindData(mData.get(position))
        }
    }

    /**
     * Only position 0 uses the big layout, and all later positions use the small one.
     */
    override fun getItemViewType(position: Int): Int {
        // type根据position不同而不同
        if (position == 0) {
            return ITEM_BIG
        } else {
            return ITEM_SMALL
        }
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    /**
     * 上面大View
     */
    inner class ViewHolderBig(itemView: View, mContext: Context) : RecyclerView.ViewHolder(itemView) {
        var mContext = mContext

        private val mIconIv: SimpleDraweeView = itemView.findViewById(R.id.iv_book_icon)
        private val mNameTv: TextView = itemView.findViewById(R.id.tv_book_title)
        private val mAuthorTv: TextView = itemView.findViewById(R.id.tv_book_author)
        private val mIntroTv: TextView = itemView.findViewById(R.id.tv_book_intro)
        private val mCateTv: TextView = itemView.findViewById(R.id.tv_book_cate_name)
        private val mStatusTv: TextView = itemView.findViewById(R.id.tv_book_status)

        internal var itemData: Books.Book? = null

        /**
         * Any value that is not a Book is ignored, and the views keep their previous content.
         */
        fun bindData(any: Any?) {
            if (any !is Books.Book) {
                return
            }
            itemData = any
            // itemData was assigned on the line above, so the non-null assertion cannot fail here.
            ImgLoader.loadBookCover(mIconIv, itemData!!.cover)
            mNameTv.text = itemData?.book_name
            mAuthorTv.text = itemData?.author
            mIntroTv.text = itemData?.intro
            mCateTv.text = itemData?.cate_name
            // INVISIBLE keeps the label's space in the layout, while VISIBLE shows it.
            if (TextUtils.isEmpty(itemData?.cate_name)) {
                mCateTv.visibility = View.INVISIBLE
            } else {
                mCateTv.visibility = View.VISIBLE
            }
            val status = itemData?.status
            // A null or non-zero status gets the first label, and only 0 gets the second.
            if (status == null || status != 0) {
                mStatusTv.text = "完结"
            } else {
                mStatusTv.text = "连载"
            }
            // The listener is replaced on every bind. It reads itemData when clicked, and a
            // missing book_id falls back to 0.
            itemView.setOnClickListener {
                BookDetailActivity.invoke(mContext as Activity, itemData?.book_id ?: 0)
            }
        }

    }

    /**
     * 下面小view 4个
     */
    inner class ViewHolderSmall(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        var mContext = context

        var mIconIv: SimpleDraweeView

        var mBookNameTv: TextView

        /**
         * 实体数据
         */
        internal var mItemData: Books.Book? = null

        init {

            mIconIv = itemView.findViewById(R.id.iv_short_icon)
            mBookNameTv = itemView.findViewById(R.id.tv_short_book_name)
            // Set once per holder. It reads mItemData at click time, so a rebind changes the
            // target book without a new listener.
            itemView.setOnClickListener({
                val id = mItemData?.book_id
                BookDetailActivity.invoke(mContext as Activity, id ?: 0)
            })
        }

        fun bindData(any: Any?) {
            if (any !is Books.Book) {
                return
            }
            mItemData = any as Books.Book
            ImgLoader.loadBookCover(mIconIv, mItemData?.cover)
            mBookNameTv.text = mItemData?.book_name
        }
    }
}
