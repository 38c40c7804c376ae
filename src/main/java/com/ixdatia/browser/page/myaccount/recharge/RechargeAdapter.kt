/*
 * Shows recharge tiers as a selectable list and keeps one tier chosen. Data arrives through
 * setData, each row is inflated in onCreateViewHolder and styled in VH.bindData, which reads the
 * adapter's shared selectedPos and isFirst fields. A tap on a row stores its index and amount in
 * selectedPos and selectedRMB, writes the amount into the TextView passed in, and rebinds every
 * row so the old highlight is cleared. setIsFirst likewise rebinds all rows to show or hide the
 * first-recharge tip.
 */
package com.ixdatia.browser.page.myaccount.recharge

import android.app.Activity
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.RechargeItem

/**
 * context only supplies the LayoutInflater; mRMBNumbTv belongs to the caller and receives the
 * pay-amount text each time the selection changes.
 */
class RechargeAdapter(val context: Activity, val mRMBNumbTv: TextView) : RecyclerView.Adapter<RechargeAdapter.VH>() {
    private val mData = mutableListOf<RechargeItem>()
    private val mLayoutInflater = LayoutInflater.from(context)

    /**
     * Position 1 starts selected, the same slot that shows the recommend marker: the ￥50 tier of
     * the four that RechargePresenter lists.
     */
    private var selectedPos = 1
    /**
     * Shared by all rows: only the value 1 shows the first-recharge tip, and any other value hides
     * it.
     */
    var isFirst=0
    /**
     * Starts at 50 to match the default selectedPos without reading mData; after a tap it holds
     * that row's rmbcoins.
     */
    var selectedRMB = 50

    /**
     * Replaces the whole list, and a null list leaves it empty; selectedPos is not reset, so index
     * 1 stays selected after a reload.
     */
    fun setData(list: List<RechargeItem>?) {
        mData.clear()
        list?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }


    fun setIsFirst(isfirst:Int){
        isFirst=isfirst
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position], position)
        // position is captured when the row is bound; every selection change rebinds all rows, so
        // each listener gets the current index again.
        holder.itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing, so the label is not
            // rewritten.
            if (selectedPos == position) {
                return@setOnClickListener
            } else {
                selectedPos = position
                selectedRMB = mData[position].rmbcoins
                mRMBNumbTv.text = "需要支付:$selectedRMB" +"元"
                // A full rebind is needed because the previously selected row must lose its
                // highlight, and its old index has already been overwritten.
                notifyDataSetChanged()
            }

        }
    }


    override fun getItemCount() = mData.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_recharge, parent, false))
    }


    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var bookcoinsTv = itemView?.findViewById<TextView>(R.id.bookcoinsTv)
        var givebookcoinsTv = itemView?.findViewById<TextView>(R.id.givebookcoinsTv)
        var rmbcoinsTv = itemView?.findViewById<TextView>(R.id.rmbcoinsTv)
        var mItemViewCl = itemView?.findViewById<ConstraintLayout>(R.id.mItemViewCl)
        var viewRecommend = itemView?.findViewById<View>(R.id.viewRecommend)
        var firstTip = itemView?.findViewById<TextView>(R.id.firstTip)

        var itemData: RechargeItem? = null

        fun bindData(rechargeItem: RechargeItem?, pos: Int) {
            if (rechargeItem == null) {
                return
            }
            // Only the row whose index equals selectedPos gets the highlight colours and the
            // selected background; every other row gets the plain style.
            if (pos == selectedPos) {
                bookcoinsTv?.setTextColor(Color.parseColor("#5297F7"))
                rmbcoinsTv?.setTextColor(Color.parseColor("#5297F7"))
                mItemViewCl?.setBackgroundResource(R.drawable.bg_recharge_item_seleted)
            } else {
                bookcoinsTv?.setTextColor(Color.parseColor("#252525"))
                rmbcoinsTv?.setTextColor(Color.parseColor("#939393"))
                mItemViewCl?.setBackgroundResource(R.drawable.bg_recharge_item_un)
            }

            itemData = rechargeItem
            bookcoinsTv?.text = "" + "${itemData?.bookcoins}" + "书币"
            givebookcoinsTv?.text = "${itemData?.givebookcoins}" + "书劵"
            rmbcoinsTv?.text = "￥" + "${itemData?.rmbcoins}"
            firstTip?.text = "首充赠" + "${itemData?.bookcoins}" + "书币"
            if (isFirst==1){
                firstTip?.visibility= View.VISIBLE
            }else{
                firstTip?.visibility= View.GONE
            }
            // A zero bonus uses INVISIBLE rather than GONE, so the row keeps the space of that
            // text.
            if (itemData?.givebookcoins == 0) {
                givebookcoinsTv?.visibility = View.INVISIBLE
            } else {
                givebookcoinsTv?.visibility = View.VISIBLE
            }

            // The recommend marker is tied to index 1, not to the current selection, so it stays
            // in place when the user picks another tier.
            if (pos == 1) {
                viewRecommend?.visibility = View.VISIBLE
            } else {
                viewRecommend?.visibility = View.GONE
            }
        }
    }
}
