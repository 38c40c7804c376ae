/*
 * Declares an empty class with no constructor parameters and no state.
 */
package com.ixdatia.browser.bean.support

class RefreshCoinEvent {
}
