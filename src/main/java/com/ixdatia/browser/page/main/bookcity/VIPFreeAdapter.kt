/*
 * Shows up to four limited-free books in a RecyclerView. setDate stores the list, getItemCount
 * caps the rows at four, and the inner holder fills in cover, name and author and opens the book
 * detail page on click, casting the adapter's context to Activity.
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
import com.ixdatia.browser.utils.imgloader.ImgLoader

class VIPFreeAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var bookList: List<Books.Book> = ArrayList()

    /**
     * Only swaps the list reference, so rows already on screen change only after the adapter is
     * notified or rebound.
     */
    fun setDate(bookList: List<Books.Book>) {
        this.bookList = bookList
    }

    // 加载布局文件(限免 item)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_short_noshadow, parent, false)
        return ViewHolderFree( view ,mContext)
    }

    // 绑定数据
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderFree -> holder.bindData(bookList[position])
        }
    }

    // 获得条目数量(最多 4 项)
    override fun getItemCount(): Int {
        // Seven books give 4 rows; two books give 2.
        return bookList.size.let {
            if(it > 4) 4
            else it
        }
    }

    // 限免模式布局 ViewHolder
    inner class ViewHolderFree
    (itemView: View , var mContext : Context ) : RecyclerView.ViewHolder(itemView){
        var mBookNameTv: TextView = itemView.findViewById<TextView>(R.id.tv_short_book_name)
        var mAuthorTv: TextView = itemView.findViewById<TextView>(R.id.tv_short_author)
        var mFree: TextView = itemView.findViewById<TextView>(R.id.tv_free)
        var mIconIv: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_short_icon)
        internal var mItemData : Books.Book? = null

        init {
            // The free label is made visible once per holder because bindData never changes it.
            this.mFree.setVisibility(View.VISIBLE)
        }

        // 绑定数据,完成书籍封面,书名,作者信息,设置书籍跳转参数
        fun bindData(any: Any) {
            // Throws ClassCastException if anything other than a Books.Book is passed.
            this.mItemData = any as Books.Book
            ImgLoader.loadBookCover(this.mIconIv, mItemData?.cover)
            this.mBookNameTv.text = mItemData?.book_name
            this.mAuthorTv.text = mItemData?.author
            // Set again on each bind, and reads mItemData when the row is tapped, so a reused row
            // opens the book bound last. A null book_id opens id 0.
            itemView.setOnClickListener{
                BookDetailActivity.invoke(this.mContext as Activity, this.mItemData?.book_id ?: 0)
            }
        }
    }

}
