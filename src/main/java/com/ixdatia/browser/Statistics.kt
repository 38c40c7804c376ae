/*
 * Groups the analytics event keys as compile-time constants, so every caller uses one spelling of
 * each key. Each value is its constant's name in lower case. The keys cover the category, rank,
 * completed-book, history, mall and recharge screens.
 */
package com.ixdatia.browser

/**
 * Analytics event ids for XsApp.statisticsClick(key, value).
 */
object Statistics {
    const val CATE_BOOK_PAIHANG = "cate_book_paihang"
    const val CATE_DETAIL = "cate_detail"
    const val CATE_DETAIL_BOOKSHELF = "cate_detail_bookshelf"
    const val CATE_DETAIL_STATUS = "cate_detail_status"
    const val CATE_DETAIL_TYPE = "cate_detail_type"
    const val CATE_NAME_PAIHANG = "cate_name_paihang"
    const val CATE_RANK = "cate_rank"
    const val COMPLETE_BOOK_PAIHANG = "complete_book_paihang"
    const val HISTORY_CLICK = "history_click"
    const val MAIN_CATE = "main_cate"
    const val MAIN_CATE_SEARCH_CLICK = "main_cate_search_click"
    const val MALL = "mall"
    const val MALL_BANNER = "mall_banner"
    const val MALL_CONVERT = "mall_convert"
    const val RANK = "rank"
    const val RANK_BOOK_PAIHANG = "rank_book_paihang"
    const val RANK_BOY = "rank_boy"
    const val RANK_GIRL = "rank_girl"
    const val RANK_NAME_PAIHANG = "rank_name_paihang"
    const val RECHARGE_BOOK_CION = "recharge_book_cion"
}
