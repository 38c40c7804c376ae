/*
 * Holds a server response whose result is one SnatchBean, a flat record of mutable fields that are
 * set after construction; any field left unset keeps its default, such as -1 for status and
 * limit_number, or 0 and empty text elsewhere.
 */
package com.ixdatia.browser.bean

class SnatchResp: BaseBean() {
    var result: SnatchBean?= null

    class SnatchBean {
        var coin = 0
        var fulfil_number = 0
        var lottery_number: String? = null
        var open_time: String? = null
        var total_number = 0
        var user_partake = 0

        /**
         * These Int fields are nullable, so they can hold null as well as the 0 or -1 they start
         * with.
         */
        var id: Int? = 0
        var title: String = ""
        var user_name: String = ""
        var user_mobile: String = ""
        var periods_name: String = ""
        var image_url: String = ""
        var avatar: String = ""
        var remark: String = ""
        var total_coin: Int? = 0
        var status: Int? = -1
        var lucky_number: Int? = 0
        var user_id: Int? = 0
        var limit_number: Int? = -1
        var periods_id: Int? = 0
        var created_at: Int? = 0
        var topful_time: Int? = 0
        var list_order: Int? = 0
        var user_surplus_number: Int? = 0
        var remiander: Int? = 0
    }
}
