/*
 * Shows a ranked list of books as rows built from item_book_info, each with cover, title, intro,
 * author, category, status and a rank number. Callers replace the list with setData or append more
 * entries with addData, and both tell the list view to redraw. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, and tapping a row opens that book's detail screen.
 */
package com.ixdatia.browser.page.main.paihang

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.utils.imgloader.ImgLoader
import java.util.ArrayList

class RankAdapter(context: Context) : BaseAdapter() {

    /**
     * Starts empty so getCount returns 0 before any data arrives; after setData this holds the
     * caller's own list, so addData appends into that same list.
     */
    private var bookList: MutableList<Books.Book>? = ArrayList()
    internal var mContext: Context = context

    fun setData(bookList: MutableList<Books.Book>) {
        this.bookList = bookList
        notifyDataSetChanged()
    }

    /**
     * A null list is ignored and triggers no redraw.
     */
    fun addData(list: MutableList<Books.Book>?) {
        if (list != null) {
            bookList?.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return bookList?.size ?: 0
    }

    override fun getItem(position: Int): Books.Book {
        return bookList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        val holder: ViewHolder
        // New rows inflate the layout and cache their child views in the tag; recycled rows read
        // the holder back, so the tag must be set on every inflated row.
        if (convertView == null) {
            val inflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = inflater.inflate(R.layout.item_book_info, null)
            holder = ViewHolder()
            holder.image_photo = v.findViewById<View>(R.id.iv_book_icon) as SimpleDraweeView
            holder.mNameTv = v.findViewById<View>(R.id.tv_book_title) as TextView
            holder.mContentTv = v.findViewById<View>(R.id.tv_book_intro) as TextView
            holder.mAuthorTv = v.findViewById<View>(R.id.tv_book_author) as TextView
            holder.mNumTv = v.findViewById<View>(R.id.tv_book_num) as TextView
            holder.mCateName = v.findViewById<View>(R.id.tv_book_cate_name) as TextView
            holder.mBookStatus = v.findViewById<View>(R.id.tv_book_status) as TextView
            v.tag = holder
        } else {
            v = convertView
            holder = v.tag as ViewHolder
        }

        val book = bookList!![position]
        ImgLoader.loadBookCover(
            holder.image_photo, book.cover
        )
        holder.mNameTv!!.text = book.book_name
        holder.mContentTv!!.text = book.intro
        holder.mAuthorTv!!.text = book.author
        holder.mCateName!!.text = book.cate_name
        // Any nonzero status shows the completed label, and only 0 shows the serialized label.
        if (book.status != 0) {
            holder.mBookStatus!!.text = "完结"
        } else {
            holder.mBookStatus!!.text = "连载"
        }
        // Position 0 shows rank 4 and position 6 shows rank 10.
        val i = position
        // Ranks start after the top three entries shown elsewhere
        holder.mNumTv!!.text = (i + 4).toString()
        holder.mNumTv!!.visibility = View.VISIBLE
        // The listener is set again on every bind so a recycled row opens its current book; the
        // cast fails on click unless mContext is an Activity.
        v.setOnClickListener { BookDetailActivity.invoke(mContext as Activity, book.book_id) }

        return v
    }

    inner class ViewHolder {
        var image_photo: SimpleDraweeView? = null
        var mNameTv: TextView? = null
        var mContentTv: TextView? = null
        var mAuthorTv: TextView? = null
        var mCateName: TextView? = null
        var mBookStatus: TextView? = null
        var mNumTv: TextView? = null
    }
}
