/*
 * Declares a stateless class whose instances compare equal only to themselves.
 */
package com.ixdatia.browser.bean.support

class UpgradeFailEvent {
}
