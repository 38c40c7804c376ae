/*
 * Response model for a paged record list: RecordResult holds page counters and RecordList entries.
 * Numeric fields are nullable but start at 0, and String fields start empty.
 */
package com.ixdatia.browser.bean

class RecordResp : BaseBean() {
    var result: RecordResult? = null

    class RecordResult {
        var list: List<RecordList>? = null
        var total_number: Int? = 0
        var total_page: Int? = 0
        var page_index: Int? = 0

        class RecordList {
            var title: String = ""
            var user_type: Int? = 0
            var k_coin: Int? = 0
            var account: String = ""
            var created_at: Long? = 0L
            var money_type: Int? = 0
        }
    }
}
