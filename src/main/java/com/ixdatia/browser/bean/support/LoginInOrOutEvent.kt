/*
 * Carries one read-only Boolean, isLogin, set once at construction.
 */
package com.ixdatia.browser.bean.support

class LoginInOrOutEvent(
        val isLogin: Boolean)
