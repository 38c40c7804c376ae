/*
 * Each helper builds a new event object and posts it on the default EventBus, so callers need no
 * bus reference and no knowledge of who listens.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.bean.support.AccChangeEvent
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.RecreateReadActivity
import com.ixdatia.browser.bean.support.RefreshCollectionListEvent
import com.ixdatia.browser.bean.support.RefreshCommentEvent
import com.ixdatia.browser.bean.support.RefreshShelfChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * Posts the app's change events on the default EventBus.
 */
object EventManager {
    fun refreshCollectionList() = EventBus.getDefault().post(RefreshCollectionListEvent())

    fun postLoginEvent(isLogin: Boolean) = EventBus.getDefault().post(LoginInOrOutEvent(isLogin))

    fun postAccChangeEvent() = EventBus.getDefault().post(AccChangeEvent())

    fun postRecreateReadActivity() = EventBus.getDefault().post(RecreateReadActivity())

    /**
     * bookId rides inside the event, so subscribers receive the book whose comments changed.
     */
    fun postRefreshCommentEvent(bookId: Int) = EventBus.getDefault().post(RefreshCommentEvent(bookId))

    fun refreShelfChangeEvent() = EventBus.getDefault().post(RefreshShelfChangeEvent())
}
