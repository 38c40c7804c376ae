/*
 * Declares a field-free class with only inherited members.
 */
package com.ixdatia.browser.bean.support

class SnatchJoinEvent {
}
