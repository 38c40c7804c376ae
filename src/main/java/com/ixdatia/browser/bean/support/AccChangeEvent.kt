/*
 * Declares an empty class with no fields, so its instances carry only their type.
 */
package com.ixdatia.browser.bean.support

class AccChangeEvent {
}
