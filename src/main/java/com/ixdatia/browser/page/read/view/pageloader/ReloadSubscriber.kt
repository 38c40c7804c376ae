/*
 * On success runs the optional callback, ignoring the emitted value; a null callback does nothing.
 */
package com.ixdatia.browser.page.read.view.pageloader

import com.ixdatia.browser.rxjava.SimpleEasySubscriber

class ReloadSubscriber(private val callback: (() -> Unit)?) :
    SimpleEasySubscriber<Any>() {

    override fun onSuccess(res: Any?) {
        callback?.invoke()
    }
}
