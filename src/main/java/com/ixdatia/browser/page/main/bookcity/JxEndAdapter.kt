/*
 * A RecyclerView adapter that shows six books at a time from a longer list. setDate stores the
 * list and shows its first six entries. changeDate rotates that list by six and shows the new
 * first six, then refreshes. Each row shows a cover, name and author, and a click opens the book's
 * detail screen.
 */
package com.ixdatia.browser.page.main.bookcity

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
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

class JxEndAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list passed to setDate is stored as is, so rotating it also reorders the caller's list.
     */
    private var originData: MutableList<Books.Book> = ArrayList()
    protected val mData: XList = XList()
    fun setDate(objects: MutableList<Books.Book>) {
        originData = objects
        // subList(0, 6) needs at least six books, or it throws IndexOutOfBoundsException.
        mData.replace(1, originData.subList(0, 6))
        notifyDataSetChanged()
    }

    // Rotates the first loopSize items to the end and shows the first six
    fun loopList(loopList: MutableList<Books.Book>, loopSize: Int) {
        // Example: for a–l and a loopSize of 6, the list becomes g–l, a–f, so the shown six are
        // g–l; for eight books a–h, the shown six become g, h, a, b, c, d.
        for (i in 0 until loopSize) {
            loopList.add(loopList.removeAt(0))
        }
        mData.replace(1, originData.subList(0, 6))
    }

    fun changeDate() {
        // loopList does not notify, so the refresh happens here.
        loopList(originData, 6)
        notifyDataSetChanged()
    }


    class ViewHolderEnd(itemView: View, var mContext: Context) : RecyclerView.ViewHolder(itemView) {
         var mBookNameTv: TextView = itemView.findViewById(R.id.tv_short_book_name)
         var mAuthorTv: TextView = itemView.findViewById(R.id.tv_short_author)
         var mIconIv: SimpleDraweeView = itemView.findViewById(R.id.iv_short_icon)
         /**
          * Set in bindData; the click handler reads the current value, so a recycled holder opens
          * the book bound last, or id 0 if none.
          */
         internal var mItemData: Books.Book? = null

        init {
            itemView.setOnClickListener {
                BookDetailActivity.invoke(mContext as Activity, mItemData?.book_id?:0)
            }
        }

        fun bindData(any: Any) {
            // Non-book entries are skipped, leaving the views with their previous content.
            if (any !is Books.Book) return
            mItemData = any
            ImgLoader.loadBookCover(mIconIv,mItemData?.cover)
            mBookNameTv.text = mItemData?.book_name
            mAuthorTv.text = mItemData?.author
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderEnd(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_short_noshadow,
                        parent, false), mContext)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderEnd) {
            holder.bindData(mData[position])
        }
    }

    /**
     * Counts the displayed entries in mData, not originData.
     */
    override fun getItemCount() = mData.size()
}
