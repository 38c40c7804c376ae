/*
 * Event carrying one int flag; it cannot change after construction.
 */
package com.ixdatia.browser.bean.support

class FeedBackFlagEvent(val flag: Int)
