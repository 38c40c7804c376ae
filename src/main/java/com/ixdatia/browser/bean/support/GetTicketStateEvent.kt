/*
 * Event carrying one boolean state, fixed when it is constructed.
 */
package com.ixdatia.browser.bean.support

class GetTicketStateEvent(val state: Boolean)
