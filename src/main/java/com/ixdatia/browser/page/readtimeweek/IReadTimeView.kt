/*
 * Callbacks for data setup and for showing and dismissing a loading dialog.
 */
package com.ixdatia.browser.page.readtimeweek

interface IReadTimeView {
    fun initData();

    fun onShowLoadingDialog()
    fun onDisLoadingDialog()
}
