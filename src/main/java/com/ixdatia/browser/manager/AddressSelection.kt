package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.support.FontDownloadEvent
import com.ixdatia.browser.bean.support.ReadTimeEvent
import com.ixdatia.browser.bean.support.RecreateReadActivity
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

    fun notifyShelfChanged() = refresh()

    /**
     * The sign-in reward was taken: the shelf's sign-in view reloads.
     */
    fun onSignRewardClick() = refresh()

    fun postDownloadProgress(type: String, progress: Int) = postEvent(FontDownloadEvent(type, progress))

    /** The reader opened or closed: the shelf's read-time label reloads. */
    @JvmStatic
    fun notifyReadStateChanged() = postEvent(ReadTimeEvent())

    @JvmStatic
    fun notifyReadClosed() = notifyReadStateChanged()

    @JvmStatic
    fun notifyReadDestroyed() = notifyReadStateChanged()

    /** A book moved on the shelf or was read: the shelf reloads. */
    @JvmStatic
    fun notifyBookShelfChanged() = refresh()

    @JvmStatic
    fun notifyBookClosed(bookId: Int) = refresh()

    /** The reader builds its page view again with the stored flip style. */
    @JvmStatic
    fun notifyFlipStyleChanged() = postEvent(RecreateReadActivity())
}
