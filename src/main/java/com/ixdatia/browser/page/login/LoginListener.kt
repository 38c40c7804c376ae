/*
 * Callback for a successful login; Serializable so it can travel in a Bundle.
 */
package com.ixdatia.browser.page.login

import java.io.Serializable

interface LoginListener : Serializable {

    fun onLoginSuccess()

}
