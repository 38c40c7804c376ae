package com.ixdatia.browser.bean.support

/**
 * result 0 paid, -1 failed, -2 cancelled.
 */
class PayStateEvent(val result: Int)
