/*
 * RecyclerView adapter holding the ticket rows of one tab at a time. setData replaces the rows and
 * records the tab code, and addData appends rows under the code already recorded. Each holder
 * applies the ticket font once when it is created. On bind, it fills the value, source and expiry
 * text and picks a background from mType.
 */
package com.ixdatia.browser.page.ticket

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.GetTicketList

import kotlinx.android.extensions.LayoutContainer

class TicketAdapter(private val mContext: Context) : RecyclerView.Adapter<TicketAdapter.BaseVH>() {
    private val mData = mutableListOf<GetTicketList.Ticket>()
    private val mLayoutInflater: LayoutInflater
    /**
     * Loaded once from the asset ticket.ttf and shared by all holders.
     */
    private val mTicketfont: Typeface
    /**
     * One tab code applies to every row. It is 0 until the first setData.
     */
    private var mType = 0

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
        mTicketfont = Typeface.createFromAsset(mContext.assets, "ticket.ttf")

    }

    fun setData(list: List<GetTicketList.Ticket>?, type: Int) {
        mData.clear()
        mType = type
        if (list != null) mData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Keeps the tab code from the last setData, and refreshes every row rather than only the
     * appended range.
     */
    fun addData(list: List<GetTicketList.Ticket>?, type: Int) {
        if (list != null) mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        val itemView = mLayoutInflater.inflate(R.layout.item_ticket, parent, false)
        return BaseVH(itemView)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        var itemData = mData[position];
        holder.bindData(itemData)
    }

    inner class BaseVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer , View.OnClickListener {
        private var mItemData: GetTicketList.Ticket? = null;
        init {
            // The font is the same for every row, so it is set once per holder rather than on each
            // bind.
            containerView!!.findViewById<TextView>(R.id.mTicketValueTv).typeface = mTicketfont
        }
        override fun onClick(v: View?) {
        }
        fun bindData(o: Any) {
            if (o !is GetTicketList.Ticket) return;
            mItemData = o;
            containerView!!.findViewById<TextView>(R.id.mTicketValueTv).text = mItemData?.book_ticket.toString()
            containerView!!.findViewById<TextView>(R.id.mObtainWayTv).text = "· " + mItemData?.type_name
            containerView!!.findViewById<TextView>(R.id.mDeadlineTv).text = "· 有效期至" + mItemData?.expire_at
            // background by ticket type: 0 unused, 1 used, 2 invalid
            when (mType) {
                // Any mType outside 0 to 2 leaves whatever background the recycled view already
                // had.
                0 -> containerView!!.findViewById<LinearLayout>(R.id.mTicketBgIv).setBackgroundResource(R.drawable.ic_book_ticket_unused)
                1 -> containerView!!.findViewById<LinearLayout>(R.id.mTicketBgIv).setBackgroundResource(R.drawable.ic_book_ticket_used)
                2 -> containerView!!.findViewById<LinearLayout>(R.id.mTicketBgIv).setBackgroundResource(R.drawable.ic_book_ticket_invalid)
            }
        }
    }
}
