/*
 * Declares a class with no members, so only its type distinguishes it.
 */
package com.ixdatia.browser.bean.support

class RefreshRank {
}
