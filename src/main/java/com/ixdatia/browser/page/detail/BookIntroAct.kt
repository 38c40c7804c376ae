/*
 * Shows a book's detail page: cover, author, type, completion state, source label, an expandable
 * intro and a chapter catalog loaded from the search API. Callers open it through the companion's
 * invoke or start, which put the book into the intent, and onCreate reads it back before calling
 * super. Once the catalog arrives it fills the adapter, sets the latest-chapter line and checks
 * chapters near the saved reading position. Taps open the reader at a chapter, add or remove the
 * book from the shelf, or reverse the catalog order. Shelf state is read from XsApp's bookList and
 * is refreshed on every onResume.
 */
package com.ixdatia.browser.page.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.RecyclerViewUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.act_book_intro.*

class BookIntroAct : BaseActivity(), View.OnClickListener {


    companion object {

        private const val BOOK = "BOOK"

        /**
         * Passes the book as a serializable extra under BOOK, runs the slide-in animation and
         * records an analytics event that carries the book's name and id. Because this is an
         * operator, BookIntroAct(activity, book) launches the page directly.
         */
        operator fun invoke(activity: Activity, book: Books.Book) {
            activity.startActivity(Intent(activity, BookIntroAct::class.java).apply {
                putExtra(BOOK, book)
            })
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_OPEN_BOOK_INTRO, "${book.name}  :  ${book.book_id}")
        }

        /**
         * Gives callers a named entry point that does exactly what invoke does.
         */
        fun start(activity: Activity, book: Books.Book) = invoke(activity, book)
    }

    lateinit var mBook: Books.Book

    // Tracks whether the intro text is expanded. It starts collapsed and flips on each tap of
    // mBookIntroTv.
    var isIntroSpread = false

    override fun getLayoutId(): Int = R.layout.act_book_intro

    override fun getPageName(): String = "书籍介绍"


    override fun onCreate(savedInstanceState: Bundle?) {
        // The book is read before super.onCreate, so mBook is already set for any work the base
        // class does during creation.
        mBook = intent.getSerializableExtra(BOOK) as Books.Book
        if (mBook == null && savedInstanceState != null) {
            mBook = savedInstanceState.getSerializable(BOOK) as Books.Book
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        mBookIntroTv.setOnClickListener(this)
        tvJoin.setOnClickListener(this)
        tvRead.setOnClickListener(this)
        llSort.setOnClickListener(this)
        mUpdateTv.setOnClickListener(this)

        // Both catalogAdapter and mCatalogLayoutManager are lateinit and are first assigned here.
        // The sort branch in onClick relies on mCatalogLayoutManager being the manager that
        // rvCatalog uses.
        catalogAdapter = CatalogAdapter()
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        rvCatalog.addItemDecoration(dividerItemDecoration)
        mCatalogLayoutManager = LinearLayoutManager(this)
        rvCatalog.layoutManager = mCatalogLayoutManager
        rvCatalog.adapter = catalogAdapter
        RecyclerViewUtils.setup(rvCatalog)
        catalogAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val bookCatalog = adapter.getItem(i) as BookCatalogs.BookCatalog

                // The reader takes one-based chapter numbers, so position 0 opens chapter 1.
                // Reversing the layout changes only what is drawn, so i still indexes the data in
                // its original order.
                ReadActivity.startAtChapter(this@BookIntroAct, mBook, i + 1)
                // For a recommended book (is_recommend 1), opening the reader stores a flag under
                // "recommend_book" plus the book id. The update line and the read button do the
                // same.
                if (mBook.is_recommend === 1) SPUtils.getInstance().put("recommend_book" + mBook.book_id, true)
            }

        })

        XsApp.getInstance().trackEvent(UiStrings.EVENT_BOOK_INTRO)
    }

    override fun initDatas() {
        shuJiaTxt()

        initBookData()

        // The loading indicator is dismissed in onFinish, which runs whether or not the request
        // succeeded.
        showLoading()
        val source_id = mBook.source_id
        BookApi.getSearchInstance().getCatalog(source_id, mBook.book_id).subscribe(object : SimpleEasySubscriber<BookCatalogs>() {
            override fun onSuccess(bookCatalogs: BookCatalogs?) {
                if (bookCatalogs != null) {
                    val data = bookCatalogs.result
                    if (data != null && data.isNotEmpty()) {
                        catalogAdapter.setNewData(data)
                        // The last catalog entry counts as the newest chapter. Its name is shown
                        // and also written back into mBook.
                        mUpdateTv.text = String.format("更新- %s", data.last().name)
                        mBook.newest_chapter = data.last().name

                        //检测之后3章及最后一章的状态
                        val s = SettingManager.getInstance().getReadProgress(mBook.book_id)[0]
                        // s is the first element of the saved read progress and is used as a
                        // one-based chapter number. The loop checks chapters s, s+1 and s+2 when
                        // they exist and indexes data at i-1. For example, with s=5 and 6
                        // chapters, it checks 5 and 6 and skips 7.
                        for (i in s until s + 3) {
                            if (i <= data.size) {
                                ResponseChecker.checkChapter(
                                        mBook.source_status, mBook.book_id,
                                        mBook.source_id, i,
                                        data[i - 1]._id,
                                        data[i - 1].url)
                            }
                        }
                        // The last chapter gets its own check only when the loop could not have
                        // reached it. With s=5 and 8 chapters, the loop checks 5–7 and this checks
                        // 8. With 7 chapters, 8 <= 7 fails, so chapter 7 is not checked twice.
                        if (s + 3 <= data.size) {
                            ResponseChecker.checkChapter(
                                    mBook.source_status, mBook.book_id,
                                    mBook.source_id, data.size,
                                    data[data.size - 1]._id,
                                    data[data.size - 1].url)
                        }
                    }
                }
            }

            override fun onFinish(success: Boolean, t: BookCatalogs?, e: Throwable?) {
                super.onFinish(success, t, e)
                dismissLoading()
            }
        })

        // This request starts right after the catalog request, without waiting for it.
        updateChapter(mBook)
    }

    fun initBookData() {
        ImgLoader.loadBookCover(mBookCoverIv, mBook.corver_url)
        mBookNameTv.text = mBook.name
        mBookAuthorTv.text = mBook.author
        // An empty type leaves only the status text after the spaces.
        val typeName = if (TextUtils.isEmpty(mBook.types)) "" else mBook.types
        val actStr = if (mBook.is_action) "已完结" else "连载中"
        mBookDescTv.text = String.format("%s   %s", typeName, actStr)
        // A source_status of 1 shows a fixed label. Otherwise the book's own source is shown, or,
        // if that is empty, the host of the first xpath entry with the same source_id. If no entry
        // matches, mSource keeps its existing text.
        if (mBook.source_status === 1) {
            mSource.text = "星阅原创"
        } else {
            if (TextUtils.isEmpty(mBook.source)) {
                val xpathList = XsApp.getInstance().getXpathList()
                xpathList.firstOrNull { it.source_id == mBook.source_id }?.apply {
                    mSource.text = source_host
                }
            } else {
                mSource.text = mBook.source
            }
        }

        mBookIntroTv.text = mBook.info
    }

    override fun onClick(v: View?) {
        // Tapping the intro switches it between 3 lines and a 1000-line cap, and the arrow icon is
        // swapped to match.
        if (v === mBookIntroTv) {
            isIntroSpread = !isIntroSpread
            if (isIntroSpread) {
                mSpreadIv.setImageResource(R.drawable.top_arrow)
                mBookIntroTv.maxLines = 1000
            } else {
                mSpreadIv.setImageResource(R.drawable.bottom_arrow)
                mBookIntroTv.maxLines = 3
            }
        } else if (v === mUpdateTv) {
            ReadActivity.startAtChapter(this, mBook, -1)
            if (mBook.is_recommend === 1) SPUtils.getInstance().put("recommend_book" + mBook.book_id, true)
        } else if (v === tvJoin) {
            // Logged-out users are sent to login instead. onResume then refreshes the label when
            // they come back.
            if (UserManager.isLogin()) {
                shuJiaTxt(true)
            } else
                LoginActivity.launch(this)
        } else if (v === tvRead) {
            ReadActivity.start(this, mBook)
            if (mBook.is_recommend === 1) SPUtils.getInstance().put("recommend_book" + mBook.book_id, true)
        } else if (v === llSort) {
            // Only reverses a non-empty catalog. Flipping reverseLayout keeps the adapter data in
            // place, then scrolls to index 0 or to the last index. The label names the order the
            // next tap will switch to.
            if (catalogAdapter.getItemCount() > 0) {
                if (mCatalogLayoutManager.getReverseLayout()) {
                    mCatalogLayoutManager.setReverseLayout(false)
                    tvSort.setText("倒序")
                    ivSort.setRotation(0f)
                    mCatalogLayoutManager.scrollToPosition(0)
                } else {
                    mCatalogLayoutManager.setReverseLayout(true)
                    tvSort.setText("正序")
                    ivSort.setRotation(180f)
                    mCatalogLayoutManager.scrollToPosition(catalogAdapter.getItemCount() - 1)
                }
            }
        }
    }


    // Sets the shelf button label from whether bookList contains this book, which uses the book's
    // equals. With click true, it also adds or removes the book. A logged-out user always sees the
    // add label.
    fun shuJiaTxt(click: Boolean = false) {
        if (UserManager.isLogin()) {
            if (XsApp.getInstance().bookList != null && XsApp.getInstance().bookList.contains(mBook)) {
                tvJoin.text = "移出书架"
                if (click) removeShuJIa()
            } else {
                tvJoin.text = "加入书架"
                if (click) {
                    joinShuJia()
                }
            }
        } else {
            tvJoin.text = "加入书架"
        }
    }

    fun joinShuJia() {
        // The label switches before the add request completes, and this method does not touch
        // bookList itself.
        tvJoin.text = "移出书架"
        ResponseChecker.addToShelf(this, mBook)
    }

    // Sends the id wrapped in brackets as a one-element list. On a success code it removes the
    // book from the local bookList, resets the label and notifies shelf listeners. Otherwise it
    // shows the server's message.
    fun removeShuJIa() {
        showLoading()
        BookApi.getInstance().removeFromShelf("[${mBook.book_id}]").subscribe(object : SimpleEasySubscriber<BaseBean>() {
            override fun onSuccess(baseBean: BaseBean) {
                super.onSuccess(baseBean)
                if (ResponseChecker.isSuccess(baseBean.code)) {
                    XsApp.getInstance().bookList.remove(mBook)
                    tvJoin.setText("加入书架")
                    AddressSelection.notifyShelfChanged()
                    ToastUtils.show("已移出书架")
                } else {
                    ToastUtils.show(baseBean.message)
                }
            }

            override fun onFinish(success: Boolean, t: BaseBean?, e: Throwable?) {
                super.onFinish(success, t, e)
                dismissLoading()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        shuJiaTxt()

        // A saved chapter of 1 shows the start-reading label, and any other value shows the
        // continue-reading label.
        val s = SettingManager.getInstance().getReadProgress(mBook.book_id)[0]
        tvRead.text = if (s == 1) "立即阅读" else "继续阅读"
    }


    lateinit var catalogAdapter: CatalogAdapter
    lateinit var mCatalogLayoutManager: LinearLayoutManager

    // Each catalog row shows only the chapter name.
    class CatalogAdapter : BaseQuickAdapter<BookCatalogs.BookCatalog, BaseViewHolder> {

        constructor() : super(R.layout.lt_bookintor_catalog) {}

        override fun convert(helper: BaseViewHolder?, item: BookCatalogs.BookCatalog?) {
            helper?.setText(R.id.mCatalogNameTv, item?.name.toString())
        }
    }

    // Sends the book id in brackets with the name and the fixed arguments 1 and 2. The subscriber
    // overrides nothing, so the result is not used here.
    fun updateChapter(result: Books.Book) {
        val id = result.book_id
        BookApi.getSearchInstance().updateChapter("[${id}]", 1, result.name, 2)
                .subscribe(object : SimpleEasySubscriber<BaseBean>() {})
    }
}
