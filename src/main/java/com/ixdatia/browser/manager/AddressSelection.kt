package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.support.CommentNumEvent
import com.ixdatia.browser.bean.support.FontDownloadEvent
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.ReadTimeEvent
import com.ixdatia.browser.bean.support.RecreateReadActivity
import com.ixdatia.browser.bean.support.RefreshAddressEvent
import com.ixdatia.browser.bean.support.RefreshCommentEvent
import com.ixdatia.browser.bean.support.SelectAddressEvent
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

    /**
     * The address picked on the address list (-1: none); the exchange page follows the pick.
     */
    var selectedId: Int = -1
        set(value) {
            field = value
            postEvent(SelectAddressEvent(value))
        }

    /**
     * Forgets the chosen address without reloading anything.
     */
    fun clear() {
        addressSelected = false
    }

    /**
     * After a sign-in the screens that show the account reload.
     */
    fun setNeedRefresh(needRefresh: Boolean) {
        if (needRefresh) postEvent(LoginInOrOutEvent(true))
    }

    /**
     * The profile was saved: the screens that show the account reload.
     */
    fun setUpdated(updated: Boolean) = setNeedRefresh(updated)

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

    @JvmStatic
    fun onShelfChanged() = refresh()

    /**
     * The sign-in reward was taken: the shelf's sign-in view reloads.
     */
    fun onSignRewardClick() = refresh()

    /** The start-up sign-in check found today signed, or signed it now: the shelf's sign-in view reloads. */
    fun onSignedToday() = refresh()

    fun onUnsignedToday() = refresh()

    fun postDownloadProgress(type: String, progress: Int) = postEvent(FontDownloadEvent(type, progress))

    /** A topic's comment count came in: the topic page shows it. */
    fun saveCommentCount(topicId: Int, count: Int?) = postEvent(CommentNumEvent(topicId, count ?: 0))

    /** A comment was praised: comment lists of that book (0: none in particular) reload. */
    fun notifyCommentChanged(bookId: Int) = postEvent(RefreshCommentEvent(bookId))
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

    /** A push marked a shelf book as having news: the shelf shows it. */
    @JvmStatic
    fun notifyBooksChanged() = refresh()

    @JvmStatic
    fun notifyBookClosed(bookId: Int) = refresh()

    /** The reader builds its page view again with the stored flip style. */
    @JvmStatic
    fun notifyFlipStyleChanged() = postEvent(RecreateReadActivity())
}
