/*
 * Shows integer time choices behind a leading cancel entry and keeps one selected value, drawn in
 * red, which is reported through onSelectTimeListener with -1 meaning none.
 */
package com.ixdatia.browser.page.fontsettings

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdatia.browser.R

class SpeakTimeAdapter(context: Activity) : RecyclerView.Adapter<SpeakTimeAdapter.VH>() {

    private val mData = mutableListOf<Int>()
    private val mContext = context
    private val mLayoutInflater = LayoutInflater.from(mContext)
    /**
     * Holds a selected value, not a position, with -1 meaning nothing selected. setData does not
     * reset it, so a value that is also in the new list stays highlighted.
     */
    private var mSelected = -1
    var onSelectTimeListener: ((Int) -> Unit)? = null

    fun setData(list: List<Int>?) {
        mData.clear()
        mData.addAll(list ?: listOf())
        // -1 is the leading "cancel" entry
        mData.add(0, -1)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = mLayoutInflater.inflate(R.layout.item_speak_time, parent, false)
        return VH(view)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mTimeTv: TextView
        private var mItemData: Int? = null

        init {
            mTimeTv = itemView.findViewById(R.id.tv_time)
            itemView.setOnClickListener(this)
        }

        fun bindData(item: Int) {
            mItemData = item
            if (item == -1) {
                mTimeTv.text = "取消"
            } else {
                mTimeTv.text = "$item"
            }
            // Matching is by value, so equal values in the list would all be highlighted together.
            // The cancel entry is never highlighted.
            if (item == -1 || item != mSelected) {
                mTimeTv.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.book_read_top_text, mContext.theme))
                mTimeTv.setBackgroundResource(R.drawable.bg_speak_time)
            } else {
                mTimeTv.setTextColor(Color.parseColor("#ff0000"))
                mTimeTv.setBackgroundResource(R.drawable.bg_speak_time_red)
            }
        }

        override fun onClick(v: View?) {
            // Tapping cancel or the selected value clears the selection to -1, and any other value
            // selects it: tap 30 gives 30, tap 30 again gives -1. Every row is rebound so the old
            // highlight goes away.
            mSelected = if (mItemData == -1) {
                -1
            } else if (mSelected == mItemData) {
                -1
            } else {
                mItemData ?: -1
            }
            onSelectTimeListener?.invoke(mSelected)
            notifyDataSetChanged()
        }
    }
}
