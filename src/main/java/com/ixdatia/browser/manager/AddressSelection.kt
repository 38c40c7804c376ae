package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.support.RefreshAddressEvent
import com.ixdatia.browser.bean.support.UpdateShuJiaEvent
import org.greenrobot.eventbus.EventBus

/**
 * Keeps whether a delivery address is chosen and posts the change events that follow a login,
 * logout or account change.
 */
object AddressSelection {
    private var addressSelected = false

    fun setAddressSelected(selected: Boolean) {
        addressSelected = selected
    }

    fun postEvent(event: Any) = EventBus.getDefault().post(event)

    /**
     * Drops the chosen address; the address list reloads.
     */
    fun reset() {
        addressSelected = false
        postEvent(RefreshAddressEvent())
    }

    /**
     * The shelf (with its sign-in and read-time views) reloads.
     */
    fun refresh() = postEvent(UpdateShuJiaEvent())
}
