package com.ixdatia.browser.page.myaccount.recharge

/**
 * The map that Alipay's PayTask.payV2 returns: "resultStatus" ("9000" paid, "6001" cancelled),
 * and "result" (the signed answer).
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
}
