/*
 * Subscriber for the neighbour preparation that adds nothing to SimpleEasySubscriber.
 */
package com.ixdatia.browser.page.read.view.pageloader

import com.ixdatia.browser.rxjava.SimpleEasySubscriber

internal class PrepareChaptersSubscriber : SimpleEasySubscriber<Any>() {
}
