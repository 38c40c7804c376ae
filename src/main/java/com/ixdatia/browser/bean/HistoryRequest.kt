package com.ixdatia.browser.bean

/**
 * Body of the history sync: rows to add, rows to delete, the page wanted; alldel 1 clears all.
 */
class HistoryRequest(var post: MutableList<History>?,
                     var delete: MutableList<History>?,
                     var page: Int?,
                     var alldel: Int?)
