/*
 * Declares the callbacks a calendar sign-in screen implements to show monthly data, loading state
 * and sign-in results.
 */
package com.ixdatia.browser.page.calendarsign

import com.ixdatia.browser.bean.SignListResp

interface ICalendarSignView {
    fun onSetData(mMouthSignInfo: SignListResp.MouthSignInfo?)
    fun onShowLoadingDialog()
    fun onDisLoadingDialog()
    fun onSignIn(state:Int,isToday:Boolean)
}
