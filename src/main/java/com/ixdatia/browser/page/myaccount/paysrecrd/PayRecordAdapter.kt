/*
 * Lists ticket records in a RecyclerView. Each row shows a label derived from the record's type,
 * the tickets gained, an optional coin cost and the creation time. setData replaces the whole list
 * and addData appends a page, and getItemCount and onBindViewHolder both read the adapter's own
 * mData list. Each VH looks up its four TextViews once, and bindData maps the numeric ticket_type
 * and sign_type to text.
 */
package com.ixdatia.browser.page.myaccount.paysrecrd

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.TicketRecord

class PayRecordAdapter(val context: Context) : RecyclerView.Adapter<PayRecordAdapter.VH>() {
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mData: MutableList<TicketRecord> = mutableListOf()

    /**
     * A null list still clears mData, so the adapter ends up empty.
     */
    fun setData(listData: List<TicketRecord>?) {
        mData.clear()
        listData?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * The new rows start at the old size. With 10 rows and 5 added, the size becomes 15 and the
     * range starts at 15 - 5 = 10 for 5 items. A null list changes nothing and notifies nothing.
     */
    fun addData(listData: List<TicketRecord>?) {
        listData?.let {
            mData.addAll(it)
            notifyItemRangeInserted(mData.size - it.size, it.size)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(ticRecord = mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_paycarod, parent, false))
    }


    /**
     * The views are nullable because itemView is, so each later assignment is skipped when a view
     * is missing.
     */
    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        var mDreTv = itemView?.findViewById<TextView>(R.id.mDreTv)
        var mTicketTv = itemView?.findViewById<TextView>(R.id.mTicketTv)
        var mBookCionTv = itemView?.findViewById<TextView>(R.id.mBookCionTv)
        var mPayTimeTv = itemView?.findViewById<TextView>(R.id.mPayTimeTv)
        var itemData: TicketRecord? = null



        /**
         * A null record leaves the holder showing whatever it bound before.
         */
        fun bindData(ticRecord: TicketRecord?) {
            ticRecord?.let {
                itemData = ticRecord
                // ticket_type picks the label. Type 1 splits on sign_type: any non-zero value
                // gives "补签" and 0 gives "签到". Unlisted or null types fall through to "其它".
                val  desc =   when (itemData?.ticket_type) {
                    3 -> {
                       "充值"
                    }
                    1 -> {
                        if (itemData?.sign_type != 0) "补签" else "签到"
                    }
                    2 -> {
                       "签到宝箱"
                    }
                    4 -> {
                       "首登礼包"
                    }
                    5 -> {
                       "首充奖励"
                    }
                    10 -> {
                       "购买章节"
                    }
                    6 -> {
                       "加入书架"
                    }
                    7 -> {
                       "完善个人偏好"
                    }
                    8 -> {
                       "绑定手机号"
                    }
                    9 -> {
                      "阅读15分钟"
                    }
                    11 -> {
                       "分享书籍"
                    }
                    12 -> {
                       "评论任务"
                    }
                     13 -> {
                        "阅读10分钟"
                     }
                    14 -> {
                        "阅读30分钟"
                    }
                    15 -> {
                        "阅读90分钟"
                    }
                    16 -> {
                        "阅读180分钟"
                    }
                    17 -> {
                        "阅读360分钟"
                    }
                    18 -> {
                        "阅读600分钟"
                    }
                    19 -> {
                       "阅读1200分钟"
                    }
                    20 -> {
                        "阅读1800分钟"
                    }
                    21 -> {
                       "阅读2400分钟"
                    }
                    else -> {
                       "其它"
                    }
                }
                mDreTv?.text = desc
                mTicketTv?.text = "+${itemData?.book_ticket.toString()}书券"
                // Both branches set visibility because holders are recycled. A row with sign_type
                // 1 shows "-<trade_coin>书币" and every other value hides the coin view, so a reused
                // holder never keeps a stale cost.
                if(itemData?.sign_type != 1){

                    mBookCionTv?.visibility = View.GONE
                }else{
                    mBookCionTv?.visibility = View.VISIBLE
                    mBookCionTv?.text = "-${itemData?.trade_coin.toString()}书币"
                }
                mPayTimeTv?.text = itemData?.create_at
            }

        }
    }
}
