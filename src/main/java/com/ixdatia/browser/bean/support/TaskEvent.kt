package com.ixdatia.browser.bean.support

/**
 * 1 in both means sign-in is on and done today.
 */
class TaskEvent(val taskstate: Int, val signstate: Int)
