/*
 * Event carrying the id of one address, fixed at construction.
 */
package com.ixdatia.browser.bean.support

class SelectAddressEvent(val addressId: Int)
