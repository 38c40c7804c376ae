package com.ixdatia.browser.bean.support

/**
 * chapterId counts from 1; isVip is the chapter's new isvip value.
 */
class ChangeCatalogStatusEvent(val bookId: Int, val chapterId: Int, val isVip: Int)
