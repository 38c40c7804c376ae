/*
 * Presenter for a calendar sign-in screen that calls BookApi for a daily sign-in, a repair sign-in
 * for a number of days, and the month's sign-in list, and reports back through ICalendarSignView.
 * Each request first checks the network and shows a toast if offline, then shows the view's
 * loading dialog and subscribes with an EmptySubscriber. Results go to onSignIn or onSetData, and
 * onFinish dismisses the dialog.
 */
package com.ixdatia.browser.page.calendarsign

import android.app.Activity
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.DailySignResp
import com.ixdatia.browser.bean.SignListResp
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.NetworkUtils
import com.ixdatia.browser.utils.ToastUtils

class CalendarSignPresenter {
    var mContext: Activity
    /**
     * Receives every result; onSignIn gets 1 for success or 2 for failure, plus true for a daily
     * sign-in or false for a repair.
     */
    internal var iICalendarSignView: ICalendarSignView

    constructor(mContext: Activity, iICalendarSignView: ICalendarSignView) {
        this.mContext = mContext
        this.iICalendarSignView = iICalendarSignView
    }


    /**
     * 保存每日签到记录
     */
    fun signIn() {
        // The check runs before onShowLoadingDialog, so when offline no dialog is opened and the
        // view gets no onSignIn call.
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.show("网络不给力")
            return
        }

        iICalendarSignView.onShowLoadingDialog()

        BookApi.getInstance().saveSign().subscribe(object : EmptySubscriber<DailySignResp>() {
            override fun onSuccess(dailySignResp: DailySignResp?) {

                // A null response calls neither onSignIn branch; only onFinish dismisses the
                // dialog.
                if (dailySignResp != null) {
                    if (dailySignResp.code == 200) {
                        iICalendarSignView.onSignIn(1, true)
                        ToastUtils.show("签到成功")
                    } else {
                        // A non-200 code reports failure without a toast, unlike the repair path.
                        iICalendarSignView.onSignIn(2, true)
                    }
                }
            }

            override fun onFailure(msg: String?) {
                iICalendarSignView.onSignIn(2, true)
                ToastUtils.show("签到失败")
            }

            override fun onFinish(success: Boolean, dailySignResp: DailySignResp?, e: Throwable?) {


                // The dialog is dismissed only here, not in onSuccess or onFailure.
                iICalendarSignView.onDisLoadingDialog()
            }
        })
    }

    /**
     * 每日补签记录
     *
     * @param days 补签的天数
     */
    fun signInBu(days: Int) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.show("网络不给力")
            return
        }

        iICalendarSignView.onShowLoadingDialog()

        // Passes days through unchanged, with no range check.
        BookApi.getInstance().repairSign(days).subscribe(object : EmptySubscriber<DailySignResp>() {
            override fun onSuccess(dailySignResp: DailySignResp?) {


                if (dailySignResp != null) {
                    if (dailySignResp.code == 200) {
                        iICalendarSignView.onSignIn(1, false)
                        ToastUtils.show("补签成功")
                    } else if (dailySignResp.code == 216) {
                        //216 说明余额不足
                        iICalendarSignView.onSignIn(2, false)
                        ToastUtils.show("余额不足")
                    } else {
                        iICalendarSignView.onSignIn(2, false)
                        ToastUtils.show("补签失败")
                    }
                }
            }

            override fun onFailure(msg: String?) {
                iICalendarSignView.onSignIn(2, false)
                ToastUtils.show("补签失败")
            }

            override fun onFinish(success: Boolean, dailySignResp: DailySignResp?, e: Throwable?) {


                iICalendarSignView.onDisLoadingDialog()
            }
        })
    }


    /**
     * 获取签到列表
     */
    fun initMouthData() {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.show("网络不给力")
            return
        }

        iICalendarSignView.onShowLoadingDialog()

        BookApi.getInstance().signList.subscribe(object : EmptySubscriber<SignListResp>() {
            override fun onSuccess(signListResp: SignListResp?) {

                if (signListResp != null) {
                    if (signListResp.code == 200) {
                        // Only code 200 passes rows on; any other code leaves the view's data as
                        // it was.
                        iICalendarSignView.onSetData(signListResp.rows)
                    }
                }
            }

            // A failure shows no message and leaves the view's data unchanged.
            override fun onFailure(msg: String?) {
            }

            override fun onFinish(success: Boolean, signListResp: SignListResp?, e: Throwable?) {


                iICalendarSignView.onDisLoadingDialog()
            }
        })
    }


}
