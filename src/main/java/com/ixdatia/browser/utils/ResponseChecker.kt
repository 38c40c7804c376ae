package com.ixdatia.browser.utils

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AdInfoResp
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.subscriber.EmptySubscriber
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Response codes, ad slots, shelf and chapter helpers shared by the screens.
 */
object ResponseChecker {

    @JvmField
    val instance = this

    fun getInstance() = this

    // "10000" is success; "10009" while logged in logs the user out.
    fun isSuccess(code: String?) = FunUtils.isSuccess(code)

    fun check(code: String?) = isSuccess(code)

    fun isOk(code: String?) = isSuccess(code)

    fun isCodeOk(code: String?) = isSuccess(code)

    fun checkCode(code: String?) = isSuccess(code)

    /**
     * Asks for the user info, so an expired token ("10009") logs the user out.
     */
    fun check() {
        BookApi.getInstance().userInfo.subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(resp: UserInfoResp?) {
                isSuccess(resp?.code)
            }
        })
    }

    fun checkCode() = check()

    fun getAdBean(pos: Int): AdInfoResp.AdBean? = XsApp.getInstance().adList?.find { it.pos_id == pos }

    fun getAdInfo(pos: Int) = getAdBean(pos)

    // Seconds since the epoch, shown as time ago.
    fun formatTime(time: String?): String = DateUtils.getHumanizedFormat(time?.toLongOrNull() ?: 0)

    fun formatCount(num: String?) = FunUtils.numberToString(num)

    fun formatNumber(num: String?) = formatCount(num)

    fun rotateIcon(view: View?) = FunUtils.changeDataAnim(view)

    fun animateRefresh(view: View?) = rotateIcon(view)

    /**
     * Puts the book at the front of the local shelf and adds it on the server.
     */
    fun addToShelf(activity: Activity, book: Books.Book) {
        val books = XsApp.getInstance().bookList
        if (!books.contains(book)) {
            books.add(0, book)
        }
        AppPrefs.saveShujiaBooks(books)
        AddressSelection.notifyShelfChanged()
        BookApi.getInstance().joinShuJia(book.book_id).subscribe(object : EmptySubscriber<BaseBean>() {
            override fun onSuccess(bean: BaseBean?) {
                Toast.makeText(activity, if (isSuccess(bean?.code)) "已加入书架" else bean?.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun addShelf(activity: Activity, book: Books.Book) = addToShelf(activity, book)

    fun saveBook(activity: Activity, book: Books.Book) = addToShelf(activity, book)

    /**
     * Sends the local shelf to the server before the account logs out.
     */
    fun beforeLogout(subscriber: Subscriber<BaseBean>) {
        val ids = XsApp.getInstance().bookList.joinToString(",", "[", "]") { it.book_id.toString() }
        BookApi.getInstance().syncShuJia(ids).subscribe(subscriber)
    }

    /**
     * Synchronous: fetches the chapter and caches its text when it is readable.
     */
    fun cacheChapter(sourceStatus: Int, bookId: Int, sourceId: Int, index: Int, cid: Int, url: String?) {
        val rows = BookApi.getInstance().getChapterSync(sourceId, url)?.rows ?: return
        if (rows.isvip in arrayOf(0, 2, 4) && !rows.content.isNullOrEmpty()) {
            CacheManager.getInstance().putChapterCache(bookId, index, rows.content)
        }
    }

    fun checkChapter(sourceStatus: Int, bookId: Int, sourceId: Int, index: Int, cid: Int, url: String?) {
        Observable.fromCallable { cacheChapter(sourceStatus, bookId, sourceId, index, cid, url) }
                .subscribeOn(Schedulers.io())
                .subscribe(EmptySubscriber<Unit>())
    }
}
