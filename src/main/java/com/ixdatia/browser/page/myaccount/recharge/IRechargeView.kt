/*
 * Callbacks a recharge screen implements for payment progress and loading dialogs.
 */
package com.ixdatia.browser.page.myaccount.recharge

interface IRechargeView {
    //首次充值
    fun onFirstPay(isFirst:Int)
    //支付状态
    fun onPayStateChange(state: Int)
    fun onShowLoadingDialog();

    fun onDisLoadingDialog();
}
