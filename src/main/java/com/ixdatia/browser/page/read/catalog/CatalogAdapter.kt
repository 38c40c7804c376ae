/*
 * Binds a book's chapter list to rows that show the chapter name, a marker for its state and a
 * lock for paid chapters. setChapters supplies the book id, the current chapter index and the rows
 * together. Both setChapters and setCurrentIndex rebind everything. The marker style comes first
 * from the current chapter index, and otherwise from whether the chapter's file on disk is longer
 * than 10 bytes. getCurrentPostion turns the current chapter index into a list position, so the
 * dialog can scroll to it.
 */
package com.ixdatia.browser.page.read.catalog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.utils.FileUtils

/**
 * Chapter list inside ReadCatalogDialog. A tap passes the dialog and the chapter's index to the
 * listener, so the listener can close the dialog.
 */
class CatalogAdapter(context: Context, dialog: ReadCatalogDialog) : RecyclerView.Adapter<CatalogAdapter.VH>() {

    private val mContext = context
    private val mDialog = dialog
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mDatas: MutableList<BookCatalogs.BookCatalog> = ArrayList()
    /**
     * A chapter index as stored in each row, not a list position.
     */
    private var mCurrentChapter = 0
    private var mListener: ((Dialog, Int) -> Unit)? = null
    /**
     * Used with each row's index to find the chapter file when binding. It must be set before rows
     * are bound, and setChapters does this.
     */
    private var mBookId: Int = 0

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mDatas[position])
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
            = VH(mLayoutInflater.inflate(R.layout.item_book_read_toc_list, parent, false))

    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var mItemData: BookCatalogs.BookCatalog? = null
        var mCatalogTv: TextView? = null
        var mRealIndexTv: TextView? = null
        var mCatalogLockIv: ImageView? = null

        init {
            mCatalogTv = itemView?.findViewById<TextView>(R.id.tvTocItem)
            mRealIndexTv = itemView?.findViewById<TextView>(R.id.tv_real_index)
            mCatalogLockIv = itemView?.findViewById<ImageView>(R.id.iv_item_catalog_lock)
            itemView?.setOnClickListener(this)
        }

        fun bindData(bookCatalog: BookCatalogs.BookCatalog?) {
            bookCatalog?.run {
                mItemData = bookCatalog
                mCatalogTv?.text = bookCatalog.name
                var isReadHasCache = false
                //获取真实路径
                val file = FileUtils.getChapterFile(mBookId, bookCatalog.index)
                // A file of 10 bytes or less counts as not cached. For example, an empty file or a
                // 5-byte file gives the normal style.
                isReadHasCache = file.length() > 10
                // The current chapter is matched by index, and its activated style takes priority
                // over the cached style.
                val drawable: Drawable? = if (mCurrentChapter == bookCatalog.index) {
                    // Each branch sets its own text color, so a recycled row never keeps the color
                    // of the row it showed before.
                    mCatalogTv?.setTextColor(ContextCompat.getColor(mContext, R.color.light_red))
                    ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_activated)
                } else {
                    if (isReadHasCache) {
                        mCatalogTv?.setTextColor(ContextCompat.getColor(mContext, R.color.common_h1))
                        ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_download)

                    } else {
                        mCatalogTv?.setTextColor(ContextCompat.getColor(mContext, R.color.common_h3))
                        ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_normal)
                    }
                }

                // setCompoundDrawables draws nothing without bounds, so the bounds are first set
                // to the drawable's own minimum size.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                mRealIndexTv?.setCompoundDrawables(drawable, null, null, null)

                //是否是VIP章节
                val isVipChapter = bookCatalog.isvip
                // The lock shows only for paid chapters (isvip 1). A null value or any other number
                // hides it.
                if (isVipChapter == null || isVipChapter != 1) {
                    mCatalogLockIv?.visibility = View.GONE
                } else {
                    mCatalogLockIv?.visibility = View.VISIBLE
                }
            }
        }

        override fun onClick(v: View?) {
            // A tap does nothing until a listener is set and a row has been bound. The listener
            // gets the chapter index, not the adapter position.
            if (mListener != null && mItemData != null) {
                mItemData?.run {
                    mListener?.invoke(mDialog, this.index)
                }
            }
        }

    }

    fun setChapters(bookId: Int, chapter: Int, list: List<BookCatalogs.BookCatalog>) {
        mDatas.clear()
        mDatas.addAll(list)
        mBookId = bookId
        // The current chapter is replaced together with the rows. The single notify afterwards
        // redraws them all with the new book id and marker.
        mCurrentChapter = chapter
        notifyDataSetChanged()
    }

    fun setCurrentIndex(chapter: Int) {
        mCurrentChapter = chapter
        notifyDataSetChanged()
    }

    fun setOnChapterSelected(l: (Dialog, Int) -> Unit) {
        mListener = l
    }

    /**
     * Returns -1 for an empty list and 0 when no row matches. The match is on index, as in
     * bindData.
     */
    fun getCurrentPostion(): Int {
        if (mDatas.size == 0) {
            return -1
        }

        // For rows with indexes 3, 4 and 5 and a current chapter of 4, this returns 1. With a
        // current chapter of 9, no row matches and it returns 0.
        for (i in 0..mDatas.size - 1) {
            if (mDatas[i].index != null && mDatas[i].index == mCurrentChapter)
                return i
        }
        return 0
    }

}
