/*
 * Shows a RecyclerView list that mixes NovelCate and NovelState items, with both kinds using the
 * same row layout. setData replaces the items and the current selection, then redraws every row.
 * Each row's holder is picked by the runtime type of its item. Rows compare their item with the
 * shared mCurrentItem to set the text colour and the check mark. Clicks only pass the bound item
 * to onSelectCate or onSelectState, so a caller must call setData again to move the highlight.
 */
package com.ixdatia.browser.page.tag

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.NovelCate
import com.ixdatia.browser.bean.support.NovelState

class CateSpinnerRvAdapter(val context: Context) : RecyclerView.Adapter<CateSpinnerRvAdapter.VH>() {
    private val TYPE_CATE: Int = 1
    private val TYPE_STATE: Int = 2
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mData = mutableListOf<Any>()
    /**
     * Read by every holder during binding. Categories match on cate_id and states on value, so a
     * current item of the other type highlights nothing.
     */
    private var mCurrentItem: Any? = null
    var onSelectCate: ((NovelCate?) -> Unit)? = null
    var onSelectState: ((NovelState?) -> Unit)? = null

    /**
     * A null list leaves the adapter empty. Only the elements are added to mData, so later changes
     * to the caller's list show up only after the next call.
     */
    fun setData(list: List<Any>?, current: Any?) {
        mData.clear()
        list?.let {
            mData.addAll(list)
        }
        mCurrentItem = current
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a NovelCate gets the state row type, whatever its class.
        return if (mData[position] is NovelCate) {
            TYPE_CATE
        } else {
            TYPE_STATE
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType == TYPE_CATE) {
            CateVH(mLayoutInflater.inflate(R.layout.item_cate_spinner, parent, false))
        } else {
            StateVH(mLayoutInflater.inflate(R.layout.item_cate_spinner, parent, false))
        }
    }

    /**
     * At construction, each holder registers itself as the click listener for its whole row.
     */
    abstract class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView?.setOnClickListener(this)
        }

        abstract fun bindData(any: Any?)
    }

    inner class CateVH(itemView: View?) : VH(itemView) {
        var mCateTv: TextView? = null
        var mCateSelectedView: ImageView? = null
        /**
         * Keeps the last bound category so onClick can report it. It stays null until bindData
         * receives a NovelCate.
         */
        var itemData: NovelCate? = null
        init {
            mCateTv = itemView?.findViewById(R.id.mCateTv)
            mCateSelectedView = itemView?.findViewById(R.id.mCateSelectedView)
        }

        override fun bindData(any: Any?) {
            if (any is NovelCate) {
                itemData = any
                mCateTv?.let {
                    it.text = any.cate_name
                }
                // Copied to a local val so the smart cast to NovelCate works on the mutable
                // property.
                val tempCurrent = mCurrentItem
                if (tempCurrent is NovelCate && any.cate_id == tempCurrent.cate_id) {
                    //选中
                    mCateTv?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, context.theme))
                    mCateSelectedView?.visibility = View.VISIBLE
                } else {
                    mCateTv?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.common_h2, context.theme))
                    mCateSelectedView?.visibility = View.GONE
                }

            }
        }

        override fun onClick(p0: View?) {
            onSelectCate?.invoke(itemData)
        }
    }

    inner class StateVH(itemView: View?) : VH(itemView) {
        var mCateTv: TextView? = null
        var mCateSelectedView: ImageView? = null
        var itemData: NovelState? = null
        init {
            mCateTv = itemView?.findViewById(R.id.mCateTv)
            mCateSelectedView = itemView?.findViewById(R.id.mCateSelectedView)
        }

        /**
         * Items that are not a NovelState are ignored and leave the row's views unchanged.
         */
        override fun bindData(any: Any?) {
            if (any is NovelState) {
                itemData = any
                mCateTv?.let {
                    it.text = any.name
                }
                val tempCurrent = mCurrentItem
                // For example, if the current item is a NovelState with the same value, the check
                // shows and the text uses colorPrimary; otherwise the text uses common_h2.
                if (tempCurrent is NovelState && any.value == tempCurrent.value) {
                    //选中
                    mCateSelectedView?.visibility = View.VISIBLE
                    mCateTv?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, context.theme))
                } else {
                    mCateSelectedView?.visibility = View.GONE
                    mCateTv?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.common_h2, context.theme))
                }

            }
        }

        override fun onClick(p0: View?) {
            onSelectState?.invoke(itemData)
        }

    }
}
