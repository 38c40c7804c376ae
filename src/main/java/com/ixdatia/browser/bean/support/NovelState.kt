package com.ixdatia.browser.bean.support

/**
 * A serial state filter: value -1 all, 0 serial, 1 finished.
 */
class NovelState(var name: String, var value: Int)
