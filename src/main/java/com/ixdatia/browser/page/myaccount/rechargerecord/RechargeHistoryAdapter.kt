/*
 * Lists past recharge records and supports both a full reload and appending more records. setData
 * replaces everything and rebinds all rows. addData appends and announces only the new range, so
 * existing rows are not redrawn. Each row is inflated in onCreateViewHolder and then filled in
 * VH.bindData with the paid amount, time and coins.
 */
package com.ixdatia.browser.page.myaccount.rechargerecord

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.RechargeRecord

class RechargeHistoryAdapter(val context: Context) : RecyclerView.Adapter<RechargeHistoryAdapter.VH>() {
    private val mData = mutableListOf<RechargeRecord>()
    private val mLayoutInflater = LayoutInflater.from(context)

    fun setData(list: List<RechargeRecord>?) {
        mData.clear()
        list?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    fun addData(list: List<RechargeRecord>?) {
        list?.let {
            mData.addAll(it)
            // The inserted range starts at the old size. With 10 rows and 5 new records, the size
            // becomes 15 and the call is (10, 5). A null list is ignored, and an empty one
            // notifies a zero-length range.
            notifyItemRangeInserted(mData.size-it.size,it.size)
        }

    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }


    override fun getItemCount() = mData.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_payhistory, parent, false))
    }


    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var mBookCionTv = itemView?.findViewById<TextView>(R.id.mBookCionTv)
        var mPayTimeTv = itemView?.findViewById<TextView>(R.id.mPayTimeTv)
        var mCoinNum = itemView?.findViewById<TextView>(R.id.mCoinNum)

        var itemData: RechargeRecord? = null

        fun bindData(rechargeRecord: RechargeRecord?) {
            if (rechargeRecord == null) {
                return
            }

            itemData = rechargeRecord
            mBookCionTv?.text = "充值书币 +"+"${itemData?.payamount}"+'元'
            // create_at is shown exactly as received, with no date formatting.
            mPayTimeTv?.text = itemData?.create_at
            mCoinNum?.text = "书币+"+"${itemData?.bookcoins}"
        }
    }
}
