/*
 * Integer codes for the payment steps, from preparation to success or error, and for two payment
 * types.
 */
package com.ixdatia.browser.page.myaccount.recharge

object PayConstant {
    val PAY_PREPARE:Int = 0
    val PAY_GETTRANSID:Int = 1
    val PAY_STARTPAY:Int = 2
    val PAY_GETRESULT:Int = 3
    val PAY_GETRESULTERROR:Int = 4
    val PAY_SUCCESS:Int = 5

    val PAYTYPE_WX:Int = 0
    val PAYTYPE_IPAY:Int = 1
}
