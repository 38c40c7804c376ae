/*
 * Shows a month of sign-in days in a seven-column grid and lets the user sign in for today or for
 * an earlier day. The presenter loads the month data and reports it through onSetData, which pads
 * the list with blank cells and hands it to the adapter. Sign requests come from either the sign
 * button or a tapped cell, and each records signPos first. When onSignIn reports success, the cell
 * at signPos is marked and the local sign and ticket counters are raised.
 */
package com.ixdatia.browser.page.calendarsign

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.SignItem
import com.ixdatia.browser.bean.SignListResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.TaskManager

import kotlinx.android.synthetic.main.activity_calendar_sign.*

class CalendarSignActivity : BaseActivity(), CalendarWeekAdapter.OnSignClickListener, ICalendarSignView {
    private var weekAdapter: CalendarWeekAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_calendar_sign
    }

    companion object {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, CalendarSignActivity::class.java))
            activity?.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
        }
    }

    // Last month data received from the presenter, used by the sign button to work out the grid
    // position of today.
    var mouthSignInfo: SignListResp.MouthSignInfo? = null
    // Grid index of the cell to mark when a sign-in succeeds; set before each request is sent.
    var signPos: Int = 0
    var signCount = 0
    var ticketCount = 0
    var signLists: MutableList<SignItem>? = mutableListOf()

    override fun getPageName() = "日历签到页面"

    var presenter: CalendarSignPresenter? = null
    override fun configViews() {
        // Example: day 5 with weeks 3 gives signPos 5 + 6 + 3 = 14. If no month data has arrived
        // yet, signPos keeps its old value.
        mSignTv.setOnClickListener {
            mouthSignInfo?.currentdays?.let {
                signPos = it.toInt() + 6 + mouthSignInfo?.weeks!!.toInt()
            }
            presenter?.signIn()
        }

        viewTitleTop.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }

    override fun initDatas() {
        // The presenter is created right after this is posted, so it already exists when the
        // delayed block calls initMouthData 50 ms later.
        mSignListRc.postDelayed({
            weekAdapter = CalendarWeekAdapter(this)
            var manager = GridLayoutManager(this, 7)
            mSignListRc.layoutManager = manager
            mSignListRc.adapter = weekAdapter
            presenter?.initMouthData()
        }, 50L)
        presenter = CalendarSignPresenter(this, this)
    }

    override fun onSign(days: Int?, pos: Int, isCurrentdays: Boolean) {
        if (days != null) {
            var needDays = days
            signPos = pos
            // Today uses the plain sign-in, and any other day goes through signInBu with that
            // day's value.
            if (isCurrentdays) {
                presenter?.signIn()
            } else {
                presenter?.signInBu(needDays)
            }
        }
    }

    override fun onSetData(info: SignListResp.MouthSignInfo?) {
        if (info != null) {
            mouthSignInfo = info
            mMouthDateTv.text = info.dates
            signCount = info.signmum
            ticketCount = info.tickets
            mSignNumTv.text = "${info.signmum}"
            mBookTokenNumTv.text = "${info.tickets}"
            // The same SignItem instance is added once for each blank cell.
            var item = SignItem()
            item.isnull = 1
            // Empty cells placed before the first day of the month
            var nullCount = info.weeks?.toInt()
            if (nullCount != null && nullCount > 0) {
                for (i in 1..nullCount) {
                    signLists?.add(item)
                }
            }
            // Shifts signPos by the blank-cell count so it lines up with the padded list.
            if (nullCount != null) signPos += nullCount
            val data = info.data
            if (data != null) {
                // Days count from 1, so day 5 is read at index 4.
                if (data[info.currentdays!!.toInt() - 1].status == 1) {
                    mSignTv.text = "已签到"
                }
                signLists?.addAll(data)
            }
            weekAdapter?.setData(signLists, info.currentdays?.toInt())
            weekAdapter?.setOnSignClickListener(this)
        }
    }

    override fun onSignIn(state: Int, isSigned: Boolean) {
        if (state == 1) {
            weekAdapter?.upItemSigned(this.signPos)
            signCount += 1
            // Each successful sign-in adds XsApp.pageSize to the displayed ticket count.
            ticketCount += XsApp.pageSize
            mSignNumTv.text = "$signCount"
            mBookTokenNumTv.text = "$ticketCount"
            // Tells the address and task managers to refresh after the counters change.
            AddressSelection.refresh()
            TaskManager.initTip()
            if (isSigned) mSignTv.text = "已签到"
        }
    }

    override fun onShowLoadingDialog() {
        showLoading()
    }

    override fun onDisLoadingDialog() {
        dismissLoading()
    }

    // Plays the slide-out animation that matches the slide-in used by start.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }
}
