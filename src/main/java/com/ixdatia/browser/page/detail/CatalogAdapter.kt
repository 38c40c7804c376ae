/*
 * Shows a book's catalog entries as rows that open the reader at the tapped entry. setData fills
 * the rows, and setBook supplies the book the reader needs. Until setBook has run, a tap only
 * shows a toast.
 */
package com.ixdatia.browser.page.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.utils.ToastUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_catalog.*

class CatalogAdapter(private val mContext: Context) : RecyclerView.Adapter<CatalogAdapter.BaseVH>() {

    private val mLayoutInflater = LayoutInflater.from(mContext)
    private val mData = ArrayList<BookCatalogs.BookCatalog>()
    // Stays null until setBook runs, and onClick checks it before opening the reader.
    private var mBook: Books.Book? = null

    inner class BaseVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView),
        View.OnClickListener, LayoutContainer {

        private var mBookCatalog: BookCatalogs.BookCatalog? = null

        init {
            containerView?.setOnClickListener(this)
        }

        internal fun bindData(bookCatalog: BookCatalogs.BookCatalog?){
            // A null entry returns before anything is stored, so the holder keeps its previous
            // name, icon and target.
            bookCatalog?: return
            mBookCatalog = bookCatalog
            mCatalogNameTv.text = mBookCatalog?.name
            val isVip = mBookCatalog?.isvip
            // The lock icon shows only when isvip is exactly 1. Null or any other value hides it.
            if (isVip != null && isVip == 1){
                mCatalogLockIv.visibility = View.VISIBLE
            }else{
                mCatalogLockIv.visibility = View.GONE
            }
        }

        override fun onClick(v: View) {
            mBook?:let {
                ToastUtils.showToast("书籍信息正在加载中...")
                return
            }
            // The reader opens at the bound entry's index, or at 0 if this holder has never been
            // bound.
            ReadActivity.invoke(mContext, mBook!!, mBookCatalog?.index ?: 0)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        val inflate = mLayoutInflater.inflate(R.layout.item_catalog, parent, false)
        return BaseVH(inflate)
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    fun setBook(book: Books.Book) {
        this.mBook = book
    }

    fun setData(list: List<BookCatalogs.BookCatalog>?) {
        // The list is cleared first, so passing null leaves the adapter with no rows.
        mData.clear()
        list?.let {
            mData.addAll(it)
        }
        notifyDataSetChanged()
    }

    // clone() makes a shallow copy. Callers can't change the adapter's rows through it, but they
    // share the same catalog objects.
    @Suppress("UNCHECKED_CAST")
    fun getData() = mData.clone() as List<BookCatalogs.BookCatalog>

    override fun getItemCount() = mData.size

}
