/*
 * Adapts a mixed list of NovelCate and NovelState items for the category spinner. The closed
 * spinner always shows the same fixed title, whatever position is selected. Each drop-down row
 * shows its item's name through a ViewHolder stored in the row's tag. setData replaces the whole
 * list and notifies the spinner to refresh.
 */
package com.ixdatia.browser.page.tag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SpinnerAdapter
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.NovelCate
import com.ixdatia.browser.bean.support.NovelState

class CateSpinnerAdapter(val context: Context) : BaseAdapter(), SpinnerAdapter {

    private val mLayoutInflater = LayoutInflater.from(context)
    /**
     * Typed as Any because the list mixes the two bean types.
     */
    private val mData = mutableListOf<Any>()

    /**
     * A null list leaves the adapter empty.
     */
    fun setData(list: List<Any>?) {
        mData.clear()
        if (list != null) {
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // Every position shows the same title text, so position is not read.
        val cv = convertView ?: mLayoutInflater.inflate(R.layout.item_cate_spinner_title, parent, false)
        val mCateSpinnerTv = cv?.findViewById<TextView?>(R.id.mSpinnerNameTv)
        mCateSpinnerTv?.text = "分类"
        return cv
    }

    override fun getItem(position: Int): Any {
        // The position must be within the current list; out of range, the list throws.
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var cv = convertView
        // A holder is made only for a freshly inflated row; recycled rows reuse the holder kept in
        // their tag.
        if (convertView == null) {
            cv = mLayoutInflater.inflate(R.layout.item_cate_spinner, parent, false)
            cv?.tag = ViewHolder(cv)
        }
        (cv?.tag as ViewHolder?)?.bindData(mData[position])
        return cv
    }

    class ViewHolder(val itemView: View?) {
        var mCateTv = itemView?.findViewById<TextView?>(R.id.mCateTv)
        var mCateSelectedView = itemView?.findViewById<ImageView?>(R.id.mCateSelectedView)
        var itemData: Any? = null


        /**
         * Both known types hide the selection marker; data of any other type leaves the views
         * unchanged, so a recycled row keeps its earlier text.
         */
        fun bindData(data: Any?) {
            itemData = data
            when (data) {
                is NovelCate -> {
                    mCateTv?.text = data.cate_name
                    mCateSelectedView?.visibility = View.GONE
                }
                is NovelState -> {
                    mCateTv?.text = data.name
                    mCateSelectedView?.visibility = View.GONE
                }
            }
        }
    }

}
