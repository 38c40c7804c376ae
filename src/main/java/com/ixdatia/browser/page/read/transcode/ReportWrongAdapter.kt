/*
 * Shows a list of Xpath entries by their website text and reports which one the user taps. setData
 * replaces the whole list and redraws it. Each row's holder remembers the Xpath it last bound, and
 * a tap hands that Xpath to onChangeWebsite.
 */
package com.ixdatia.browser.page.read.transcode

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Xpath

/**
 * Description:切换源adapter
 */
class ReportWrongAdapter constructor(context: Context) : RecyclerView.Adapter<ReportWrongAdapter.VH>() {

    /**
     * setData copies entries in here, so a caller changing its own list later does not change the
     * rows.
     */
    private val mData = mutableListOf<Xpath>()

    var context: Context
    private var mLayoutInflater: LayoutInflater

    /**
     * Set this before rows are tapped; while it is null, taps do nothing.
     */
    var onChangeWebsite: ((Xpath?) -> Unit)? = null

    init {
        this.context = context
        mLayoutInflater = LayoutInflater.from(context)
    }


    /**
     * 设置数据
     */
    fun setData(list: List<Xpath>?) {
        // Clearing first means a null list leaves the adapter empty rather than keeping stale
        // rows.
        mData.clear()
        if (list != null){
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_xpath, parent, false));
    }

    override fun getItemCount(): Int = mData.size


    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }


    /**
     * Inner so the click handler can reach the adapter's onChangeWebsite.
     */
    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var itemData: Xpath? = null

        var mXpathTv: TextView? = null

        init {
            mXpathTv = itemView?.findViewById(R.id.mXpathTv)
            itemView?.setOnClickListener(this)
        }


        override fun onClick(v: View?) {
            onChangeWebsite?.invoke(itemData)
        }

        fun bindData(xpath: Xpath?) {
            // Holders are reused across positions, so itemData is overwritten on each bind to keep
            // clicks reporting the row currently shown.
            itemData = xpath
            mXpathTv?.text = xpath?.website
        }
    }

}
