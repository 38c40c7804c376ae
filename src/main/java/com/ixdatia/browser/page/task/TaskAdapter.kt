/*
 * Shows a list of reward tasks as rows and turns each row's button into either a navigation step
 * or a reward claim. setData replaces the backing list and refreshes everything, and
 * onBindViewHolder hands each entry to the holder. The holder casts the entry to TaskItemInfo,
 * styles the button from its status and fills fixed texts from its type. Tapping a pending task
 * opens the matching screen or a TaskSkipDialog. Tapping a claimable one sends changeTask and, on
 * a 200 reply, marks the item claimed locally and notifies TaskManager and EventManager.
 */
package com.ixdatia.browser.page.task

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Base
import com.ixdatia.browser.bean.TaskItemInfo
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.TaskManager
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.page.personalinfo.PersonalInfoActivity
import com.ixdatia.browser.page.userPrefs.UserPrefsActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_task.*

class TaskAdapter(private val mContext: Context) : RecyclerView.Adapter<TaskAdapter.BaseVH>() {

    // Held as Any, yet bindData casts every entry to TaskItemInfo, so each element must be one or
    // binding throws.
    private val mData = ArrayList<Any>()

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    // A null list just empties the adapter. The caller's elements are copied into mData, so later
    // changes to that list aren't seen until setData runs again.
    fun setData(list: List<Any>?) {
        mData.clear()

        if (list != null) {
            mData.addAll(list)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // viewType is ignored: every row uses the same item_task layout, and rows differ only by
        // what bindData writes into it.
        return BaseVH(mLayoutInflater.inflate(R.layout.item_task, parent, false))
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    // LayoutContainer lets the synthetic view properties such as mGotask resolve against
    // containerView, so the holder reads its own row's views by id.
    inner class BaseVH(override val containerView: View?)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Set on each bind and read again at click and reply time; it tells whether this holder
         * still shows the same item after an asynchronous call.
         */
        var itemData: TaskItemInfo? = null

        fun bindData(o: Any) {
            itemData = o as TaskItemInfo

            // status: 0 = not done yet, 1 = reward can be claimed, otherwise already claimed
            if (o.status == 0) {
                mGotask.text = "去完成"
                mGotask.setBackgroundResource(R.drawable.shap_blue_status)
            } else if (o.status == 1) {
                mGotask.text = "领取"
                mGotask.setBackgroundResource(R.drawable.shap_orange_status)
            } else {
                mGotask.text = "已领取"
                mGotask.setBackgroundResource(R.drawable.shap_grey_status)

            }


            if (o.type == 5) {
                mTaskItemTitleTv.text = "首充奖励"
                mTaskItemDescTv.text = "成功充值任意档位书币"
                mBookIconCountTv.text = "+100"
                mTaskItemProgressTv.visibility = View.GONE
            } else if (o.type == 6) {
                mTaskItemTitleTv.text = "加入书架"
                mTaskItemDescTv.text = "将书籍加入书架"
                mBookIconCountTv.text = "+20"
                mTaskItemProgressTv.visibility = View.GONE
            } else if (o.type == 7) {
                mTaskItemTitleTv.text = "完善个人偏好"
                mTaskItemDescTv.text = "选择自己喜欢的书籍类型"
                mBookIconCountTv.text = "+30"
                mTaskItemProgressTv.visibility = View.GONE
            } else if (o.type == 8) {
                mTaskItemTitleTv.text = "绑定手机号"
                mTaskItemDescTv.text = "单设备只能领取一次奖励"
                mBookIconCountTv.text = "+50"
                mTaskItemProgressTv.visibility = View.GONE
            } else if (o.type == 9) {
                mTaskItemTitleTv.text = "阅读15分钟"
                mTaskItemDescTv.text = "阅读15分钟可获得书券奖励"
                mBookIconCountTv.text = "+20"
                mTaskItemProgressTv.visibility = View.VISIBLE

                // The shown progress is capped at 15. A read time of 20 shows 15 minutes, while 7
                // shows 7. Exactly 15 takes the else branch and also shows 15.
                val readTime = TaskManager.getReadTime()
                if (readTime > 15) {
                    mTaskItemProgressTv.text = "当前进度:已阅读15分钟"
                } else {
                    mTaskItemProgressTv.text = "当前进度:已阅读$readTime"+"分钟"
                }


            } else if (o.type == 10) {
                mTaskItemTitleTv.text = "订阅任务"
                mTaskItemDescTv.text = "购买付费章节，获得书券奖励"
                mBookIconCountTv.text = "+40"
                mTaskItemProgressTv.visibility = View.GONE
            } else if (o.type == 11) {
                mTaskItemTitleTv.text = "分享有礼"
                mTaskItemDescTv.text = "对任意一本书进行一次分享,获得书券奖励"
                mBookIconCountTv.text = "+30"
                mTaskItemProgressTv.visibility = View.GONE
            } else if (o.type == 12) {
                mTaskItemTitleTv.text = "评论任务"
                mTaskItemDescTv.text = "对一本书进行评论，可获得书券奖励"
                mBookIconCountTv.text = "+20"
                mTaskItemProgressTv.visibility = View.GONE
            }


            // A new listener replaces the old one on every bind, so the captured o is always the
            // item bound last to this holder.
            mGotask.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {


                    itemData?.also {
                        if (it.status == 0) {
                            // A skip type of 1 navigates straight away; any other value shows
                            // TaskSkipDialog for this type instead. The casts of mContext to
                            // Activity require the adapter to be built with an Activity context.
                            if (PrefsManager.getTaskSkipType(it.type) == 1) {
                                if (it.type == 5) {
                                    RechargeActivity.S(mContext as Activity)
                                } else if (it.type == 7) {
                                    UserPrefsActivity.S(mContext as Activity, false)
                                } else if (it.type == 8) {
                                    PersonalInfoActivity.S(mContext as Activity)
                                } else {
                                    // Every type other than 5, 7 and 8 goes back to the main
                                    // screen, which opens on the home (book city) tab.
                                    MainActivity.launch(mContext as Activity, null)
                                }
                            } else {
                                TaskSkipDialog(mContext as Activity, it.type).show()
                            }
                        } else if (o.status == 1) {
                            // Nothing happens on a null reply or on a code other than 200, so the
                            // button stays in its claimable state and can be tapped again.
                            BookApi.getInstance().changeTask(it.id)
                                    .subscribe(object : SimpleEasySubscriber<Base?>(){
                                        override fun onSuccess(t: Base?) {
                                            t?.also {
                                                // Only code 200 counts as claimed. The item is then
                                                // marked claimed and, if this holder still shows it,
                                                // the button is restyled in place without a rebind;
                                                // the tip and account listeners are told to refresh.
                                                if (it.code == 200) {
                                                    o.status = 2
                                                    // The reply arrives later. If the holder has been
                                                    // rebound to another row by then, only the data
                                                    // object is updated and the new row's button is left
                                                    // alone.
                                                    if (itemData === o) {
                                                        mGotask.text = "已领取"
                                                        mGotask.setBackgroundResource(R.drawable.shap_grey_status)
                                                    }

                                                    ToastUtils.showSingleToast("领取成功")
                                                    TaskManager.initTip()
                                                    EventManager.postAccChangeEvent()
                                                }
                                            }
                                        }
                                    })
                        }
                    }
                }
            })
        }


    }


}
