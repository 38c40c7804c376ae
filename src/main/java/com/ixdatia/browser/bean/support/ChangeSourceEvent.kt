package com.ixdatia.browser.bean.support

/**
 * currentChapter counts from 0.
 */
class ChangeSourceEvent(val currentChapter: Int, val source: String)
