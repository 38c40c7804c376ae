/*
 * Backs the zone ListView with BookCity rows. setData swaps in the caller's list, and addData
 * appends to whichever list is current. getView reuses row views through a ViewHolder kept in the
 * view tag, binds each book's fields, and opens the book's detail screen on tap. The context must
 * be an Activity for those taps to work.
 */
package com.ixdatia.browser.page.zone

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.BookCity
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.utils.imgloader.ImgLoader

class ZoneNewAdapter : BaseAdapter {
    val mContext: Context
    /**
     * Starts empty; after setData this is the caller's own list object, so addData appends into
     * that same list.
     */
    private var bookList: MutableList<BookCity.RowsBean>? = ArrayList()
    val type: Int

    constructor(context: Context, type: Int) : super() {
        this.mContext = context
        this.type = type
    }

    fun setData(bookList: MutableList<BookCity.RowsBean>) {
        this.bookList = bookList;
        notifyDataSetChanged()
    }

    /**
     * A null list is ignored and no refresh is triggered.
     */
    fun addData(list: List<BookCity.RowsBean>?) {
        if (list != null) {
            bookList?.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        // Returns 0 if the list reference is null.
        return bookList?.size ?: 0;
    }

    override fun getItem(position: Int): BookCity.RowsBean {
        return bookList!![position]
    }

    /**
     * The id is just the position, so ids change whenever the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        var holder: ViewHolder
        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and cached in the holder.
        if (convertView == null) {
            view = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let { inflater ->
                (inflater as LayoutInflater).inflate(R.layout.item_book_info, null)
            }
            holder = ViewHolder()
            holder.image_photo = view.findViewById<View>(R.id.iv_book_icon) as SimpleDraweeView
            holder.mNameTv = view.findViewById<View>(R.id.tv_book_title) as TextView
            holder.mContentTv = view.findViewById<View>(R.id.tv_book_intro) as TextView
            holder.mAuthorTv = view.findViewById<View>(R.id.tv_book_author) as TextView
            holder.mCateNameTv = view.findViewById<View>(R.id.tv_book_cate_name) as TextView
            holder.mStatusTv = view.findViewById<View>(R.id.tv_book_status) as TextView
            // Storing the holder in the tag lets recycled rows skip the findViewById calls.
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        var book: BookCity.RowsBean = bookList!![position] as BookCity.RowsBean;
        ImgLoader.loadBookCover(holder.image_photo, book.cover)
        holder.mNameTv!!.text = book.book_name
        holder.mContentTv!!.text = book.intro
        holder.mAuthorTv!!.text = book.author
        holder.mCateNameTv!!.text = book.cate_name
        // Status 0 gets the first label; any other value, not just 1, gets the second.
        if (book.status == 0) {
            holder.mStatusTv!!.text = "连载"
        } else {
            holder.mStatusTv!!.text = "完结"
        }

        // The listener is set again on every bind, so a recycled row opens the book now shown in
        // it. The cast fails if the adapter was built with a non-Activity context.
        view.setOnClickListener {
            BookDetailActivity.invoke(mContext as Activity, book.book_id)
        }
        return view;
    }

    /**
     * Holds one row's child views; every field is filled when the row is first inflated.
     */
    inner class ViewHolder {
        var image_photo: SimpleDraweeView? =null
        var mNameTv: TextView? = null
        var mContentTv: TextView? = null
        var mAuthorTv: TextView? = null
        var mCateNameTv: TextView? = null
        var mStatusTv: TextView? = null

    }
}
