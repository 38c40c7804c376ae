/*
 * ShujiaManager is a singleton that keeps the local bookshelf stored through ShuJiaDao and syncs
 * it with the server. Each add, remove and read-time change goes to the DAO, then calls
 * EventManager.refreshCollectionList so shown lists reload. The shelf list is read on an IO
 * thread, sorted, merged with recommended books kept in PrefsManager, and handed to a callback on
 * the main thread. Sync picks the logged-in or device-based upload path and saves the returned
 * rows with a new-update flag. It can then post one local notification per day listing updated
 * books.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.ShelfBookInfo
import com.ixdatia.browser.bean.UserShelfInfo
import com.ixdatia.browser.db.ShuJiaDao
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.DateUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ShujiaManager {

    fun isEmpty(): Boolean {
        return !ShuJiaDao.ifHasBook()
    }

    /**
     * Negative ids are local books, as getNextLocalBookId hands out only ids below zero. Those,
     * and every removal while logged out, are deleted outright. A logged-in removal of a server
     * book is only soft-removed.
     */
    fun remove(bookId: Int) {
        if (bookId < 0 || !UserManager.isLogin()) {
            ShuJiaDao.hardRemove(bookId)
        } else {
            ShuJiaDao.softRemove(bookId)
        }
        EventManager.refreshCollectionList()
    }

    fun isCollected(bookId: Int): Boolean {
        return ShuJiaDao.hasBook(bookId, false)
    }

    fun hasSameBook(source: List<String>): Boolean {
        return ShuJiaDao.hasSameBook(source)
    }

    /**
     * Unlike remove, this does not check login: only the id's sign picks hard or soft removal. A
     * null list removes nothing but still triggers a refresh.
     */
    fun removeSome(removeList: List<Books.Book>?) {
        removeList?.forEach { book ->
            //本地书删除
            if (book.book_id < 0) {
                ShuJiaDao.hardRemove(book.book_id)
            } else {
                ShuJiaDao.softRemove(book.book_id)
            }
            // A recommended book also lives in the prefs list, so it must be dropped there too, or
            // the merge in getCollectionListBySort would show it again.
            if (book is Books.ShuJiaRecommendBook) {
                var deletedBook: Books.ShuJiaRecommendBook? = null
                val recommends = PrefsManager.getShujiaRecommend()
                recommends.forEach {
                    // If several entries share the id, only the last match is kept and removed.
                    if (it.book_id == book.book_id) {
                        deletedBook = it
                    }
                }
                deletedBook?.let {
                    recommends.remove(it)
                    PrefsManager.setShujiaRecommend(recommends)
                }
            }
        }
        EventManager.refreshCollectionList()
    }

    fun add(book: Books.Book?): Boolean {
        book?.apply {
            TaskManager.saveTask(6)
            ShuJiaDao.saveBooks(mutableListOf(book), 0)
            EventManager.refreshCollectionList()
        }


        return false
    }

    fun updateWithNewFlag(books: List<Books.Book>?) {
        ShuJiaDao.saveBooksWithNewFlag(books)
    }

    fun updateBookRead(bookId: Int?) {
        ShuJiaDao.updateBookRead(bookId)
    }

    fun getBooksWithNewFlag(): List<Books.Book> {
        return ShuJiaDao.getBooksWithNewFlag()
    }

    /**
     * The smallest stored id is clamped to at most 0 and then decremented, so the result is always
     * negative and below every existing id. Example: min 57 becomes 0 and gives -1; min -3 gives
     * -4.
     */
    fun getNextLocalBookId(): Int {
        var bookId = ShuJiaDao.getMinBookId()
        if (bookId > 0) {
            bookId = 0
        }
        return --bookId
    }

    /**
     * A null id writes nothing and fires no refresh.
     */
    fun setRecentReadingTime(bookId: Int?) {
        val currentTimeMillis = System.currentTimeMillis()
        bookId?.let {
            ShuJiaDao.updateReadTime(bookId, currentTimeMillis)
            EventManager.refreshCollectionList()
        }
    }

    fun getCollectionListBySort(callback: (List<Books.Book>) -> Unit) {

        // just(null) only starts the chain. The map body does DAO and prefs work on the IO
        // scheduler.
        Observable.just(null).observeOn(Schedulers.io()).map {
            var ret = ArrayList<Books.Book>()
            val books = ShuJiaDao.getBooks()
            // Sort type 2 orders by last_uptime, newest first; any other value orders by
            // read_time.
            val sorted = if (PrefsManager.getBookSortType() == 2) {
                books.sortedByDescending { it.last_uptime }
            } else {
                books.sortedByDescending { it.read_time }
            }
            ret.addAll(sorted)

            val tmpMap = LinkedHashMap<Int, Books.Book>()
            val unDuplicatedBooks = ArrayList<Books.ShuJiaRecommendBook>()
            sorted.forEach {
                tmpMap[it.book_id] = it
            }
            // Recommendations whose id is already on the shelf are removed and written back to
            // prefs, so they stay out even after that shelf book is removed. The rest come after
            // all shelf books.
            var shujiaRecommend = PrefsManager.getShujiaRecommend()
            shujiaRecommend.forEach {
                if (!tmpMap.containsKey(it.book_id)) {
                    unDuplicatedBooks.add(it)
                }
            }
            PrefsManager.setShujiaRecommend(unDuplicatedBooks)
            ret.addAll(unDuplicatedBooks)
            tmpMap.clear()
            ret
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleEasySubscriber<List<Books.Book>>() {
                    override fun onSuccess(t: List<Books.Book>) {
                        callback(t)
                    }
                })
    }

    fun getUnuploadBooks(): List<Books.Book> {
        return ShuJiaDao.getUnuploadBooks()
    }

    fun getDeletedBooks(): List<Books.Book> {
        return ShuJiaDao.getDeleted()
    }

    fun syncWithServer() {
        (if (UserManager.isLogin()) pushWhileLogin() else pushWhileNotLogin()).subscribe(object : SimpleEasySubscriber<Books>() {
            override fun onSuccess(t: Books?) {
                t?.apply {
                    ShujiaManager.updateWithNewFlag(t.rows)
                    EventManager.refreshCollectionList()
                    // Notifications need the post-message pref. They fire at most once per
                    // calendar day, and the push time is only saved when some book has an update.
                    if (!PrefsManager.isPostMessage()) return
                    val localShujiaPushTime = PrefsManager.getLocalShujiaPushTime()
                    //判断是否是当天
                    if (!DateUtils.isCurrentDay(localShujiaPushTime)) {
                        val updateBooks = getBooksWithNewFlag()
                        if (updateBooks.isNullOrEmpty().not()) {
                            PrefsManager.setLocalShujiaPushTime(System.currentTimeMillis())
                            UMManager.pushLocalMsg("${XsApp.getInstance().appName}：${updateBooks.size}本书有更新",
                                    buildString {
                                        for (book in updateBooks) {
                                            append("《")
                                            append(book.book_name)
                                            append("》 ")
                                        }
                                    })
                        }
                    }
                }
            }
        })
    }

    /**
     * Without a login, books are tied to the device alias. Only unuploaded books and their read
     * times are sent; deletions are not.
     */
    private fun pushWhileNotLogin(): Observable<Books> {
        val books = ShujiaManager.getUnuploadBooks()
        val shelfBookInfo = ShelfBookInfo()
        shelfBookInfo.data.dev_id = PrefsManager.getUserAlias()
        shelfBookInfo.data.book = books.map {
            ShelfBookInfo.Book.BookInfo().apply {
                book_id = it.book_id
                read_time = it.read_time
            }
        }
        return BookApi.getInstance().submitShelf(shelfBookInfo)
    }

    /**
     * With a login, new books and deleted books are both sent, and the server's reply becomes the
     * shelf.
     */
    private fun pushWhileLogin(): Observable<Books> {
        val books = ShujiaManager.getUnuploadBooks()
        val deleted = ShujiaManager.getDeletedBooks()
        var userShelfInfo = UserShelfInfo()
        userShelfInfo.data.post = books.map {
            UserShelfInfo.ShortInfo().apply {
                book_id = it.book_id
                read_time = it.read_time
            }
        }
        userShelfInfo.data.delete = deleted.map {
            UserShelfInfo.ShortInfo().apply {
                book_id = it.book_id
                read_time = it.read_time
            }
        }
        return BookApi.getInstance().submitUserShelf(userShelfInfo)
                .observeOn(Schedulers.io())
                .map {
                    // Every stored book whose id is not in the reply is hard-removed. The ids are
                    // joined with the default ", " separator. An empty reply wipes the whole
                    // shelf. This runs on IO before going back to the main thread.
                    if (it.rows.size > 0) {
                        ShuJiaDao.hardRemoveNotIn(it.rows.joinToString { it.book_id.toString() })
                    } else ShuJiaDao.hardRemoveAll()
                    it
                }.observeOn(AndroidSchedulers.mainThread())
    }
}
