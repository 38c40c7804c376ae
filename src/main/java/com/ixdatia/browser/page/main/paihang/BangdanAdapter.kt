/*
 * Shows the ranking categories as a selectable list and keeps a single selected category type in
 * mCurrentType. setData loads the categories and selects the first one's type if nothing is
 * selected yet. A tap stores the tapped item's type, calls the select listener, rebinds every row
 * so the highlight moves, and records a statistics click. The listener takes no arguments, so
 * callers read selectedType to find the new choice.
 */
package com.ixdatia.browser.page.main.paihang

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.Bangdans

class BangdanAdapter(context: Context) : RecyclerView.Adapter<BangdanAdapter.VH>() {

    private val mContext: Context = context
    private val mLayoutInflater = LayoutInflater.from(mContext)
    private val mData: MutableList<Bangdans.Bangdan> = ArrayList()
    /**
     * -1 means nothing is selected yet; once set, the type is kept across later setData calls,
     * even if the new list has no item of that type.
     */
    private var mCurrentType: Int = -1
    private var mOnSelectListener: (() -> Unit)? = null

    /**
     * Read by the select listener after a tap, because the callback passes no value.
     */
    val selectedType
        get() = mCurrentType

    fun setData(list: List<Bangdans.Bangdan>?) {
        mData.clear()
        if (list != null) {
            mData.addAll(list)
            // Only the first load picks a default; a user's choice is not overwritten by a reload.
            if (mCurrentType == -1 && mData.size > 0) {
                mCurrentType = mData[0].type
            }
        }
        notifyDataSetChanged()
    }

    fun setOnSelectListener(l: () -> Unit) {
        mOnSelectListener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_bangdan_cate, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int = mData.size

    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val mTextView = itemView?.findViewById<TextView>(R.id.tv_bd)
        private val mLeaderView = itemView?.findViewById<View>(R.id.view_leader)
        var mItemData: Bangdans.Bangdan? = null

        init {
            itemView?.setOnClickListener(this)
        }

        fun bindData(itemData: Bangdans.Bangdan?) {
            mItemData = itemData
            mItemData?.apply {
                mTextView?.text = name
                // Matching is by type, not position, so every row whose type equals the selection
                // is highlighted.
                if (type == mCurrentType) {
                    mLeaderView?.setBackgroundResource(R.color.linkBlue)
                    itemView.isSelected = true
                } else {
                    mLeaderView?.setBackgroundResource(android.R.color.transparent)
                    itemView.isSelected = false
                }
            }
        }

        override fun onClick(v: View?) {
            mItemData?.apply {
                // The whole list is rebound, not just this row, because the previously highlighted
                // row must also clear its marker.
                mCurrentType = type
                mOnSelectListener?.invoke()
                notifyDataSetChanged()
                XsApp.getInstance().statisticsClick(Statistics.RANK, name)
            }
        }
    }
}
