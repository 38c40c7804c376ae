/*
 * Declares three no-argument, no-result callbacks for user login, info-change and logout events.
 */
package com.ixdatia.browser.page.login

interface UserEventListener {
    fun onUserLogin()
    fun onUserChangeInfo()
    fun onUserOut()
}
