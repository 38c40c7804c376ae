/*
 * Shows a list of reading-time reward tasks in a RecyclerView and lets the user claim a reward by
 * tapping it. setData copies the caller's list and, when that list is non-empty, appends three
 * locked tasks. onBindViewHolder hands each element to BaseVH.bindData, which styles the row from
 * the item's status, fills its duration and reward text from its type, and installs a click
 * handler. A tap on a claimable item sends a claim request through BookApi. On a 200 reply the
 * handler marks the item claimed, restyles the row and posts account events; claiming type 18 also
 * records the current week in PrefsManager.
 */
package com.ixdatia.browser.page.readtimeweek

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Base
import com.ixdatia.browser.bean.TaskItemInfo
import com.ixdatia.browser.bean.WeektaskState
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.extensions.LayoutContainer

/**
 * All rows use one view type inflated from item_readtime, and mContext supplies the colors used
 * when styling them.
 */
class ReadTimeAdapter(val mContext: Context) : RecyclerView.Adapter<ReadTimeAdapter.BaseVH>() {
    /**
     * Every element must be a TaskItemInfo, because bindData casts each one and any other type
     * throws ClassCastException when its row is bound.
     */
    private val mData: MutableList<Any> = ArrayList<Any>()
    /**
     * Created once in init from mContext and reused for every row that onCreateViewHolder
     * inflates.
     */
    private val mLayoutInflater: LayoutInflater

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    /**
     * Replaces the contents rather than merging. A null list leaves the adapter empty and an empty
     * list adds nothing. For example, a list of 6 tasks yields 9 rows, and the last three have
     * status 3 with types 19, 20 and 21.
     */
    fun setData(list: List<Any>?) {
        mData.clear()
        if (null != list) {
            mData.addAll(list)
            if (list!!.size > 0) {
                // The appended items carry status 3, which bindData shows as "not yet open", and
                // types 19 to 21, which show 1200, 1800 and 2400 minutes.
                for (i in 0..2) {
                    val item: TaskItemInfo = TaskItemInfo()
                    item.status = 3
                    item.type = i + 19
                    mData.add(item)
                }
            }

        }
        // Refreshes the whole list, since one call can both remove and insert rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return BaseVH(mLayoutInflater.inflate(R.layout.item_readtime, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    /**
     * It is inner so it can read mContext for colors. itemData holds the item last bound, which
     * the claim callback compares against before restyling.
     */
    inner class BaseVH : RecyclerView.ViewHolder, LayoutContainer {
        override val containerView: View?
        var itemData: TaskItemInfo? = null

        constructor(containerView: View?) : super(containerView) {
            this.containerView = containerView

        }

        /**
         * Every status branch sets the text, text color and background, so a recycled row never
         * keeps the styling of the item it showed before. Status 0 is "not reached", 1 is "claim",
         * 2 is "claimed", and any other value falls to "not yet open".
         */
        fun bindData(o: Any) {
            itemData = o as TaskItemInfo
            if (o.status == 0) {
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setText("未达到")
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setTextColor(mContext.resources.getColor(R.color._999999))
                itemView.findViewById<LinearLayout>(R.id.mTaskItemBg).setBackgroundColor(mContext.resources.getColor(R.color._D0D0D0))
            } else if (o.status == 1) {
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setText("领取")
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setTextColor(mContext.resources.getColor(R.color._333333))
                itemView.findViewById<LinearLayout>(R.id.mTaskItemBg).setBackgroundColor(mContext.resources.getColor(R.color._FFC14A))
            } else if (o.status == 2) {
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setText("已领取")
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setTextColor(mContext.resources.getColor(R.color._FF6700))
                itemView.findViewById<LinearLayout>(R.id.mTaskItemBg).setBackgroundColor(mContext.resources.getColor(R.color._FF6700))
            } else {
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setText("暂未开放")
                itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setTextColor(mContext.resources.getColor(R.color._999999))
                itemView.findViewById<LinearLayout>(R.id.mTaskItemBg).setBackgroundColor(mContext.resources.getColor(R.color._D0D0D0))
            }
            // Types 13 to 18 map to 10 to 600 minutes and 20 to 400 book coupons. A type outside
            // 13 to 21 leaves the time and reward text untouched, so a recycled row would keep its
            // previous values.
            if (o.type == 13) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("10分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+20书券")
            } else if (o.type == 14) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("30分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+50书券")
            } else if (o.type == 15) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("90分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+100书券")
            } else if (o.type == 16) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("180分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+150书券")
            } else if (o.type == 17) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("360分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+200书券")
            } else if (o.type == 18) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("600分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+400书券")
            } else if (o.type == 19) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("1200分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+600书券")
            } else if (o.type == 20) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("1800分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+800书券")
            } else if (o.type == 21) {
                itemView.findViewById<TextView>(R.id.mTaskItemTimeTv).setText("2400分钟")
                itemView.findViewById<TextView>(R.id.mTaskItemDescTv).setText("+1000书券")
            }
            // The listener is replaced on every bind and captures o, so a tap acts on the item
            // most recently bound to this row.
            itemView.findViewById<LinearLayout>(R.id.mTaskItemBg).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only status 1 sends a request; a tap on status 0, 2 or the appended status 3
                    // does nothing. Once a claim succeeds, o.status becomes 2, so later taps on
                    // that item send nothing.
                    if (null != itemData && itemData!!.status != 0) {
                        if (o.status == 1) {
                            BookApi.getInstance()
                                    .changeTask(itemData!!.id)
                                    .subscribe(object : SimpleEasySubscriber<Base>() {
                                        override fun onSuccess(t: Base?) {
                                            // A reply that is null or has a code other than 200
                                            // leaves the item and the row unchanged and shows no
                                            // toast.
                                            if (null != t && t.code == 200) {
                                                // Mark the item as claimed so later taps and rebinds
                                                // show it as claimed; the row is restyled only while
                                                // this holder still shows it.
                                                o.status = 2
                                                if (itemData === o) {
                                                    itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setText("已领取")
                                                    itemView.findViewById<TextView>(R.id.mTaskItemStateTv).setTextColor(mContext.resources.getColor(R.color._FF6700))
                                                    itemView.findViewById<LinearLayout>(R.id.mTaskItemBg).setBackgroundColor(mContext.resources.getColor(R.color._FF6700))
                                                }
                                                ToastUtils.showSingleToast("领取成功")

                                                // Claiming type 18 (600 minutes) also stores the
                                                // current week with state true and then refreshes
                                                // the shelf.
                                                if (o.type == 18) {
                                                    val c = Calendar.getInstance()
                                                    //设置每周的开始日期
                                                    c.setFirstDayOfWeek(Calendar.MONDAY);
                                                    // With Monday as the first day of the week, a Sunday
                                                    // counts in the week that began the preceding Monday
                                                    // rather than starting a new one.
                                                    val weekofyear = c.get(Calendar.WEEK_OF_YEAR)
                                                    val mWeektaskState = WeektaskState()
                                                    mWeektaskState.weekdate = weekofyear
                                                    mWeektaskState.state = true
                                                    PrefsManager.setWeektaskState(mWeektaskState)
                                                    EventManager.refreShelfChangeEvent()
                                                }
                                                // Posted after every successful claim, whatever the
                                                // item's type.
                                                EventManager.postAccChangeEvent()
                                            }
                                        }
                                    })
                        }
                    }

                }
            });
        }

    }
}
