/*
 * Shows purchase records in a RecyclerView, one row each with a book cover, book name, ticket and
 * coin amounts, and a time. setData replaces the whole list and redraws every row. addData appends
 * a page of records and notifies only the inserted range. Each view holder keeps the record it
 * last bound, so a tap on the row can open that book's detail screen.
 */
package com.ixdatia.browser.page.myaccount.purchaserecord

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.PurchaseRecord
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.utils.imgloader.ImgLoader

class PurchaseHistoryAdapter(val context: Context) : RecyclerView.Adapter<PurchaseHistoryAdapter.VH>() {
    private  val mData = mutableListOf<PurchaseRecord>()

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * A null list still clears the old rows, so the adapter ends up empty.
     */
    fun setData(list: MutableList<PurchaseRecord>?) {
        mData.clear()
        list?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<PurchaseRecord>?) {
        list?.let {
            mData.addAll(it)
            // The start index is the old size. For example, 10 rows plus 5 new records gives an
            // insertion at position 10 with count 5.
            notifyItemRangeInserted(mData.size - it.size, it.size)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_tradehistory, parent, false))
    }

    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var iv_book_icon = itemView?.findViewById<SimpleDraweeView>(R.id.iv_book_icon)
        var mBookNameTv = itemView?.findViewById<TextView>(R.id.mBookNameTv)
        var mTicketNumTv = itemView?.findViewById<TextView>(R.id.mTicketNumTv)
        var mCionNumTv = itemView?.findViewById<TextView>(R.id.mCionNumTv)
        var mPayTimeTv = itemView?.findViewById<TextView>(R.id.mPayTimeTv)
        /**
         * Set only in bindData and read by the click listener, so a tap acts on the record
         * currently shown in this row.
         */
        var itemData: PurchaseRecord? = null

        init {
            itemView?.setOnClickListener {
                itemData?.let {
                    // Requires the adapter's context to be a BaseActivity and the bound record to
                    // carry a book_id.
                    BookDetailActivity.invoke(context as BaseActivity, it.book_id!!)
                }
            }
        }

        fun bindData(payRecard: PurchaseRecord?) {
            // A null record leaves the row showing whatever it displayed before.
            payRecard?.let {
                itemData = it
                ImgLoader.loadBookCover(iv_book_icon, itemData?.cover)
                mBookNameTv?.text = itemData?.book_name
                // The amount is compared as text, so only the exact string "0" hides the line. A
                // null value is still shown, after a minus sign.
                if (itemData?.book_ticket != "0") {
                    mTicketNumTv?.visibility = View.VISIBLE
                    mTicketNumTv?.text = "-${itemData?.book_ticket}书券"
                } else {
                    mTicketNumTv?.visibility = View.GONE
                }

                // Coins follow the same rule, so a row can show tickets, coins, both or neither.
                if (itemData?.trade_coin != "0") {
                    mCionNumTv?.visibility = View.VISIBLE
                    mCionNumTv?.text = "-${itemData?.trade_coin}书币"
                } else {
                    mCionNumTv?.visibility = View.GONE
                }
                mPayTimeTv?.text = itemData?.create_at
            }
        }
    }
}
