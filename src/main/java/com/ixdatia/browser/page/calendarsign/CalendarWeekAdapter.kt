/*
 * Backs a sign-in calendar grid: weekday labels and the month's SignItem cells are kept in an
 * XList under two view-type keys, and the adapter reads each position's type, item and the count
 * from it. setData replaces the day items and today's day number and redraws everything, while
 * upItemSigned marks one position to be drawn as signed and rebinds only that cell. Each day
 * cell's look comes from its status. Taps on a missed day or on today reach the registered
 * OnSignClickListener, directly or through SupplementDialog, so clicks do nothing until that
 * listener is set.
 */
package com.ixdatia.browser.page.calendarsign

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.SignItem
import com.ixdatia.browser.utils.XList
import kotlinx.android.extensions.LayoutContainer

class CalendarWeekAdapter(val context: Activity) : RecyclerView.Adapter<CalendarWeekAdapter.BaseVH>() {
    private val TYPE_WEEKDATE: Int = 1
    private val TYPE_MOUTHDATA: Int = 2
    private val mData = XList()
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    var mCurrentdays = 0
    /**
     * Once set, this position stays in force: every later bind of that position, even after
     * setData, draws the signed look.
     */
    var mUpdataPos: Int? = null
    //当前需要更新的Item

    init {
        mData.append(TYPE_WEEKDATE, listOf("日", "一", "二", "三", "四", "五", "六"))
        mData.replace(TYPE_MOUTHDATA, null)
    }

    /**
     * A null argument keeps the current value; a new day with a null list still redraws every cell
     * so the today marker can move.
     */
    fun setData(list: List<SignItem>?, currentdays: Int?) {
        if (currentdays != null)
            this.mCurrentdays = currentdays
        if (list != null)
            mData.replace(TYPE_MOUTHDATA, list)
        notifyDataSetChanged()
    }

    /**
     * Only pos is rebound, and VH.bindData then draws it as signed whatever its status says,
     * because pos now equals mUpdataPos.
     */
    fun upItemSigned(pos: Int) {
        mUpdataPos = pos
        notifyItemChanged(pos)
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData.get(position), position)
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    /**
     * Any view type other than TYPE_WEEKDATE gets a day cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        when (viewType) {
            TYPE_WEEKDATE -> {
                val view = mLayoutInflater.inflate(R.layout.item_weekdata, parent, false)
                return TopWeekVH(view)
            }
            else -> {
                val view = mLayoutInflater.inflate(R.layout.item_mouthdata, parent, false)
                return VH(view)
            }
        }
    }

    abstract class BaseVH(override val containerView: View) : RecyclerView.ViewHolder(containerView), View.OnClickListener, LayoutContainer {
        abstract fun bindData(any: Any?, pos: Int)

        override fun onClick(v: View?) {

        }
    }

    inner class VH(itemView: View) : BaseVH(itemView) {
        var mMouthItemTv = itemView.findViewById<TextView>(R.id.mMouthItemTv)
        var itemData: SignItem? = null
        var mPos: Int = 0
        /**
         * Captured from the inflated layout so each bind can restore the original colour and
         * background before applying a status.
         */
        private val mDefaultTextColors = mMouthItemTv?.textColors
        private val mDefaultBg = mMouthItemTv?.background

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(any: Any?, pos: Int) {
            itemData = any as SignItem
            mPos = pos
            // Holders are recycled, so without this reset a cell reused from a missed-day cell
            // would keep the orange "补" look.
            mMouthItemTv?.text = ""
            mMouthItemTv?.background = mDefaultBg
            mMouthItemTv?.setTextColor(mDefaultTextColors)
            itemData?.apply {
                // A nonzero isnull ends binding here, so this cell keeps the cleared text,
                // default background and default colour.
                if (this.isnull != 0)
                    return
            }
            itemData?.apply {
                // Status 1 draws the signed icon, 0 shows the day number, and 2 shows "补" in
                // orange; any other status leaves the cleared cell. Example: status 0, days 5 and
                // mCurrentdays 5 gives "今" in orange.
                if (status == 1) {//已签
                    mMouthItemTv?.text = " "
                    mMouthItemTv?.setBackgroundResource(R.drawable.ic_signed)
                } else if (status == 0) {//本月
                    mMouthItemTv?.text = days.toString()
                    if (days == mCurrentdays) {//当前日为今天
                        mMouthItemTv?.text = "今"
                        mMouthItemTv?.setTextColor(context.getResources().getColor(R.color.orange))
                    }
                } else if (status == 2) {//漏签
                    mMouthItemTv?.text = "补"
                    mMouthItemTv?.setBackgroundResource(R.drawable.calendar_item_bg)
                    mMouthItemTv?.setTextColor(context.getResources().getColor(R.color.orange))
                }

                // Applied last so it overrides the status look; after upItemSigned(12), position
                // 12 shows the signed icon even if its status is still 2.
                mUpdataPos?.apply {
                    if (pos == this) {//刷新
                        mMouthItemTv?.text = " "
                        mMouthItemTv?.setBackgroundResource(R.drawable.ic_signed)
                    }
                }
            }
        }

        /**
         * Status 2 is checked first, so a missed day that equals mCurrentdays opens the dialog
         * rather than calling onSign. The dialog gets the listener, the day and the position.
         */
        override fun onClick(v: View?) {
            super.onClick(v)
            itemData?.apply {
                if (status == 2) {//漏签
                    mOnSignClickListener?.run {
                        SupplementDialog(context, this, itemData?.days, mPos).show()
                    }
                } else if (days == mCurrentdays) {//当前日为今天
                    mOnSignClickListener?.run {
                        onSign(itemData?.days, mPos, true)
                    }
                }
            }
        }
    }

    inner class TopWeekVH(itemView: View) : BaseVH(itemView) {
        var mWeekTv: TextView = itemView.findViewById(R.id.mWeekTv)
        override fun bindData(any: Any?, pos: Int) {
            // The cast throws ClassCastException if a header position holds anything but a String.
            var s = any as String
            mWeekTv.text = any
        }
    }

    var mOnSignClickListener: OnSignClickListener? = null

    interface OnSignClickListener {
        /**
         * The only call shown here passes true for isCurrentdays.
         */
        fun onSign(days: Int?, mPos: Int, isCurrentdays: Boolean)
    }

    fun setOnSignClickListener(l: OnSignClickListener) {
        mOnSignClickListener = l
    }
}
