/*
 * Shows a list of books, with one placeholder row when a loaded list turns out to be empty. mData
 * holds Books.Book items or a single NoData marker, and getItemViewType picks the holder from each
 * element's class. setData replaces the whole list, while addData appends a further page and first
 * drops a lone placeholder. Tapping a book opens its detail screen, which needs the adapter's
 * context to be an Activity.
 */
package com.ixdatia.browser.page.main.paihang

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
import com.ixdatia.browser.commonViews.NoDataView
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.utils.imgloader.ImgLoader

class BangdanBookAdapter(context: Context) : RecyclerView.Adapter<BangdanBookAdapter.BaseVH>() {

    private val TYPE_DATA = 1
    private val TYPE_NO_DATA = 2
    private val mContext: Context = context
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Typed Any because it mixes Books.Book entries with the NoData marker.
     */
    private val mData: MutableList<Any> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        if (viewType == TYPE_DATA) {
            return VH(mLayoutInflater.inflate(R.layout.item_bangdan_book, parent, false))
        }
        return NoDataVH(mLayoutInflater.inflate(R.layout.item_no_data, parent, false))
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int = mData.size

    /**
     * The row type comes from the element's runtime class, so any element that is not a Books.Book
     * gets the placeholder layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (mData[position] is Books.Book) {
            return TYPE_DATA
        }
        return TYPE_NO_DATA
    }

    /**
     * A null list leaves the adapter with no rows at all, while an empty list shows one
     * placeholder row; for example, setData(emptyList()) gives mData = [NoData] and an item count
     * of 1.
     */
    fun setData(list: List<Books.Book>?) {
        mData.clear()
        if (list != null) {
            mData.addAll(list)
            if (mData.isEmpty()) {
                mData.add(NoData())
            }
        }
        notifyDataSetChanged()
    }

    fun addData(list: List<Books.Book>?) {
        // A lone placeholder is removed and the view refreshed first, so that appended books start
        // at position 0 instead of after the marker.
        if (mData.size == 1 && mData[0] is NoData) {
            mData.clear()
            notifyDataSetChanged()
        }

        if (list != null) {
            mData.addAll(list)
            if (mData.isEmpty()) {
                mData.add(NoData())
            }
            // The inserted range starts where the new page begins; for example, with 20 books
            // already shown and a page of 10, the call is (30 - 10, 10) = (20, 10).
            notifyItemRangeInserted(mData.size - list.size, list.size)
        }
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal abstract fun bindData(o: Any?)
    }

    inner class NoDataVH(itemView: View) : BaseVH(itemView) {
        override fun bindData(o: Any?) {
            // The cast expects the root view of item_no_data to be a NoDataView.
            val view = itemView as NoDataView
            view.setText("该标签暂无数据")
        }
    }

    inner class VH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        private val mIconIv = itemView.findViewById<SimpleDraweeView>(R.id.iv_book_icon)
        private val mNameTv = itemView.findViewById<TextView>(R.id.tv_book_title)
        private val mAuthorTv = itemView.findViewById<TextView>(R.id.tv_book_author)
        private val mIntroTv = itemView.findViewById<TextView>(R.id.tv_book_intro)
        private val mCateTv = itemView.findViewById<TextView>(R.id.tv_book_cate_name)
        private val mStatusTv = itemView.findViewById<TextView>(R.id.tv_book_status)
        private var itemData: Books.Book? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(o: Any?) {
            // Placeholder or unexpected elements are ignored by this holder.
            if (o !is Books.Book) {
                return
            }
            itemData = o
            ImgLoader.loadBookCover(mIconIv, o.cover)
            mNameTv.text = o.book_name
            mAuthorTv.text = o.author
            mIntroTv.text = o.intro
            mCateTv.text = o.cate_name
            // INVISIBLE keeps the category label's space in the layout, so rows line up whether or
            // not a category is present.
            if (TextUtils.isEmpty(o.cate_name)) {
                mCateTv.visibility = View.INVISIBLE
            } else {
                mCateTv.visibility = View.VISIBLE
            }
            // A status of 0 shows the ongoing label; every other value shows the completed label.
            if (o.status == 0) {
                mStatusTv.text = "连载"
            } else {
                mStatusTv.text = "完结"
            }
        }

        override fun onClick(v: View) {
            itemData?.let {
                // mContext is cast to Activity, so the adapter has to be created with an Activity
                // as its context.
                BookDetailActivity.invoke(mContext as Activity, it.book_id)
            }
        }
    }

    inner class NoData
}
