/*
 * Offers a bottom dialog that pre-caches the next 20 or 50 chapters of a book after the reader's
 * current position. A click leads to cacheChapters, which checks the shared "cacheTask" preference
 * flag, logs an analytics event and then takes one of two paths. Most sources are fetched chapter
 * by chapter on a plain background thread, while source 35 first asks the server for a chapter
 * list and hands it to ChapterCacheTask. Both paths set the flag while working and clear it when
 * done or on an exception, which stops a second cache run from starting in the meantime.
 */
package com.ixdatia.browser.page.read

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.ChaptersCacheResp
import com.ixdatia.browser.manager.BookCacheRecordManager
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.AdLogger
import com.ixdatia.browser.utils.ResponseChecker
import com.tendcloud.tenddata.TCAgent
import java.util.HashMap
import rx.Observable
import rx.schedulers.Schedulers

/**
 * currentChapterPos is used as a 1-based position: the chapter at position p is read from
 * catalogs[p - 1].
 */
class CacheChaptersDialog(
    var mContext: BaseActivity,
    var mBook: Books.Book,
    var catalogs: List<BookCatalogs.BookCatalog>,
    var currentChapterPos: Int) : Dialog(mContext), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature must be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cache_chapters)
        // Full width and wrapped height, combined with bottom gravity, make the dialog sit along
        // the bottom edge of the screen.
        getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        getWindow().setGravity(Gravity.BOTTOM)

        findViewById<LinearLayout>(R.id.llChache20).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llChache50).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)

    }

    /**
     * Views are matched by identity against the ones found in the layout, and every click, the
     * cancel text included, ends with dismissal.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(R.id.llChache20) -> {
                cacheChapters(20)
            }
            findViewById<LinearLayout>(R.id.llChache50) -> {
                cacheChapters(50)
            }
        }
        dismiss()
    }

    /**
     * Returns early with a toast when no chapter follows the current position, when a cache run is
     * already flagged, or when source_status is 1.
     */
    fun cacheChapters(chapterNum: Int) {
        if (currentChapterPos >= catalogs.size) {
            ToastUtils.showShort("没有后续章节")
            return
        }
        if (SPUtils.getInstance().getBoolean("cacheTask")) {
            ToastUtils.showShort("正在为您做缓存任务，请耐心等待")
            return
        }

        if (mBook.source_status == 1) {
            ToastUtils.showShort("原创缓存暂未开放")
            return
        }


        // The event parameters record which of the two sizes was chosen, and any count other than
        // 20 is logged as 50.
        val map = HashMap<String, Any>()
        if (chapterNum == 20) {
            map["chapter_20"] = 20.toString()
        } else {
            map["chapter_50"] = 50.toString()
        }
        TCAgent.onEvent(XsApp.getInstance(), UiStrings.EVENT_CACHE_CHAPTERS, mBook.name, map)

        // Source 35 is cached through the chapter cache API, other sources chapter by chapter
        if (mBook.source_id != 35) {
            Thread {
                try {
                    // The count shown to the user is capped at the chapters that remain. Example:
                    // position 10, 25 catalogs and a request for 20 give 10 + 20, which is not
                    // below 25, so indexFix is 15 and end is 25.
                    var indexFix = chapterNum
                    if (currentChapterPos + chapterNum < catalogs.size) {
                        indexFix = chapterNum
                    } else {
                        indexFix = catalogs.size - currentChapterPos
                    }
                    ToastUtils.showShort("开始缓存后${indexFix}章")
                    SPUtils.getInstance().put("cacheTask", true)
                    var i = currentChapterPos
                    // end is inclusive, so with the numbers above the loop visits positions 10
                    // through 25.
                    val end = if ((currentChapterPos + chapterNum < catalogs.size)) currentChapterPos + chapterNum else catalogs.size
                    if (i <= end) {
                        while (catalogs.size > 0) {
                            // Each position is cached from the catalog entry one index before it,
                            // which matches the 1-based position.
                            ResponseChecker.cacheChapter(mBook.source_status, mBook.book_id, mBook.source_id, i, catalogs[i - 1]._id, catalogs[i - 1].url)

                            // The 1.5 second pause only happens when the chapter is still missing
                            // from the cache after the request, which spaces out network fetches.
                            if (CacheManager.getInstance().getChapterCache(mBook.book_id, i) == null) {
                                Thread.sleep(1500)
                            }

                            if (i.toInt() == end)
                                break
                            ++i
                        }
                    }
                    // The record stores end as the last cached position for this book.
                    BookCacheRecordManager.saveBook(mBook, end)
                    ToastUtils.showShort("已缓存${indexFix}章")
                    SPUtils.getInstance().put("cacheTask", false)
                } catch (e: Exception) {
                    // Clearing the flag here keeps a failed run from blocking every later cache
                    // request.
                    SPUtils.getInstance().put("cacheTask", false)
                }
            }.start()
        } else {
            // diffValue maps server chapter ids back to positions. Example: position 10 with
            // catalog id 1009 gives diffValue 999, and with end 30 and catalog id 1029 the request
            // spans ids 1009 to 1029.
            val end = if ((currentChapterPos + chapterNum < catalogs.size)) currentChapterPos + chapterNum else catalogs.size
            // Offset between catalog ids and chapter positions
            val diffValue = catalogs[currentChapterPos - 1]._id - currentChapterPos

            postChaptersCache(mBook.source_id, mBook.book_id,
                    catalogs[currentChapterPos - 1]._id, catalogs[end - 1]._id, diffValue)
        }

    }

    /**
     * Shows the loading indicator and requests the chapter list for ids start_id to end_id. On a
     * successful code with a non-null result it records progress and starts the download thread;
     * otherwise it shows a failure toast.
     */
    fun postChaptersCache(sid: Int, nid: Int, start_id: Int, end_id: Int, diffValue: Int) {
        mContext?.showLoading()
        val params = HashMap<String, String>()
        params["sid"] = "$sid"
        params["nid"] = "$nid"
        params["start_id"] = "$start_id"
        params["end_id"] = "$end_id"

        BookApi.getSearchInstance().getChapterCacheList(params)
                .subscribe(object : EmptySubscriber<ChaptersCacheResp>() {
                    override fun onSuccess(cacheResp: ChaptersCacheResp?) {
                        super.onSuccess(cacheResp)
                        if (ResponseChecker.isSuccess(cacheResp?.code)) {
                            val list = cacheResp?.result ?: return
                            // The saved position is derived from the end id, giving 1029 - 999 =
                            // 30 in the example above. It is stored before the chapters themselves
                            // are downloaded.
                            BookCacheRecordManager.saveBook(mBook, end_id - diffValue)
                            startThreadTask(sid, nid, list, diffValue)
                        } else {
                            ToastUtils.showShort("缓存失败")
                        }

                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ToastUtils.showShort("缓存失败")
                    }

                    // The loading indicator is hidden here rather than in onSuccess or onError.
                    override fun onFinish(complete: Boolean, result: ChaptersCacheResp?, error: Throwable?) {
                        super.onFinish(complete, result, error)
                        mContext?.dismissLoading()
                    }
                })
    }

    fun startThreadTask(sid: Int, nid: Int, list: List<ChaptersCacheResp.ResultBean>, diffValue: Int) {
        val thread = Thread(ChapterCacheTask(list, nid, diffValue, sid))
        thread.start()
    }

    /**
     * This is a nested, not inner, class, so it holds only the values passed in and no reference
     * to the dialog.
     */
    private class ChapterCacheTask(private var list: List<ChaptersCacheResp.ResultBean>, private var nid: Int, private var diffValue: Int, private var sid: Int) : Runnable {

        public override fun run() {
            try {
                ToastUtils.showShort("开始缓存后" + (list.size - 1) + "章")
                SPUtils.getInstance().put("cacheTask", true)
                for (i in 0..list.size - 1) {
                    // A result's local position is its id minus diffValue. Chapters already in the
                    // cache are only logged and not fetched again.
                    if (CacheManager.getInstance().getChapterCache(nid, list[i].get_id() - diffValue) == null) {
                        // The load runs on the io scheduler, so this loop does not wait for it.
                        // The sleep below only paces how fast loads are started.
                        Observable
                                .just("")
                                .map {
                                    val result = BookApi.getInstance().loadFromChapters(sid, nid, list[i].get_id(), list[i].chapters)
                                    if (result != null) {
                                        CacheManager.getInstance().putChapterCache(nid, list[i].get_id() - diffValue, result)
                                        AdLogger.logError("=====>>> 缓存章节 = " + (list[i].get_id() - diffValue))
                                    } else null
                                }
                                .subscribeOn(Schedulers.io())
                                .subscribe { }
                        Thread.sleep(1500)
                    } else {
                        AdLogger.logError("=====>>> 缓存章节 = " + (list[i].get_id() - diffValue))
                    }
                }
                ToastUtils.showShort("已缓存" + (list.size - 1) + "章")
                // The flag is cleared once every item has been either scheduled or skipped.
                SPUtils.getInstance().put("cacheTask", false)
            } catch (e: Exception) {
                SPUtils.getInstance().put("cacheTask", false)
            }
        }
    }
}
