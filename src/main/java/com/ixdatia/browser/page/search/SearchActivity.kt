/*
 * Runs a search screen: typing fetches autocomplete suggestions, and submitting runs a paged
 * keyword search whose results share one list and refresh layout with those suggestions. Two text
 * watchers on the input drive the suggestions, while the IME search key, the cancel/search button,
 * selected words and the pull gestures all lead into doSearch, which records history and calls the
 * search API. The adapters are lateinit and created in initViews, so initData and the watchers
 * rely on initViews having run first. The suggestion path sets the refresh layout to DISABLED and
 * the search path sets it back to BOTH.
 */
package com.ixdatia.browser.page.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.KeyboardUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AutoCompleteResp
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.SearchResultResp
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.SimpleTextWatcher
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener, SearchListener {
    // Kept in a field so onWordSelectedWithType can detach it while it sets the text itself, which
    // stops that change from requesting suggestions.
    lateinit var beforeSearchWatcher: TextWatcher
    lateinit var searchHitAdapter: SearchAdapter
    lateinit var searchResultAdapter: SearchResultAdapter
    // This is the last page whose results were actually shown. It changes only on a non-empty
    // successful response, so after an empty or failed load-more the next load-more asks for the
    // same page again.
    private var currentPage: Int = 1
    lateinit var searchWords: MutableList<String>
    // Starts as -1 or the launcher's value, is passed as kwStatus on refresh and load-more, and
    // updateChapter overwrites it with the kwStatus of the latest first-page search.
    private var fromWhere: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initViews() {
        searchHitAdapter = SearchAdapter(this, mHitRv)
        mClearInputView.setOnClickListener(this)
        mCancelTv.setOnClickListener(this)
        setupListeners()
        setupHistoryList()
        setupResultList()
        searchHitAdapter.setListener(this)
        mHitRv.adapter = searchHitAdapter
        // The keyboard pops up only when no preset word was passed. When a preset word exists,
        // initData runs a search with it instead.
        if (TextUtils.isEmpty(intent.getStringExtra(SEARCH_WORD))) {
            mSearchContentEt.postDelayed({ KeyboardUtils.showSoftInput(this) }, 300)
        }
        fromWhere = intent.getIntExtra("fromWhere", -1)
        XsApp.getInstance().trackEvent(UiStrings.EVENT_SEARCH_PAGE)
    }

    fun setupListeners() {
        // The IME search key runs a first-page search with the default kwStatus of 3. Returning
        // true consumes the action.
        mSearchContentEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch(1)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Flips the clear button's visibility and switches the cancel label between cancel and
        // search, so onClick's behaviour follows the label.
        mSearchContentEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val keyword = editable?.toString()
                mClearInputView?.visibility = if (TextUtils.isEmpty(keyword)) View.GONE else View.VISIBLE
                mCancelTv.text = if (TextUtils.isEmpty(keyword)) "取消" else "搜索"
                searchResultAdapter.searchWord = mSearchContentEt.text.toString()
            }
        })


        // Empty text clears the suggestions; any other text requests them from the API.
        beforeSearchWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable.toString())) {
                    setAutoCompletes(null)
                } else {
                    getAutoCompletes(editable.toString())
                }
            }
        }
        mSearchContentEt.addTextChangedListener(beforeSearchWatcher)
    }

    private fun setupHistoryList() {
        val mDividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        mDividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        rvSearchHistory.addItemDecoration(mDividerItemDecoration)
        rvSearchHistory.layoutManager = LinearLayoutManager(this)
    }

    fun setupResultList() {
        searchResultAdapter = SearchResultAdapter(this, mRstRv)
        searchResultAdapter.setOnSearchEventListener(this)
        mRstRv.adapter = searchResultAdapter
        // Both gestures close their indicator after a fixed 600 ms, whether or not the request has
        // finished.
        mRstRll.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                // Refresh and load-more pass fromWhere as kwStatus, not the default 3.
                doSearch(1, fromWhere)
                mRstRll.postDelayed({ mRstRll.finishRefreshLoad() }, 600)
            }

            override fun onLoadMore() {
                doSearch(currentPage + 1, fromWhere)
                mRstRll.postDelayed({ mRstRll.finishRefreshLoad() }, 600)
            }
        })
    }

    override fun initData() {
        searchWords = AppPrefs.getSearchHistory()

        searchHitAdapter.setHistoryWords(searchWords)
        val hotWordsResp = AppPrefs.getSearchHot()
        // Hot words come from a cached prefs response. When none is cached, the hot list is left
        // untouched.
        if (hotWordsResp != null) {
            searchHitAdapter.setHotWords(hotWordsResp.result)
        }
        // A word passed through the launcher is searched at once, using fromWhere as its search
        // type.
        if (!TextUtils.isEmpty(intent.getStringExtra(SEARCH_WORD))) {
            val serachWord = intent.getStringExtra(SEARCH_WORD)
            onWordSelectedWithType(serachWord, fromWhere)
        }
    }

    override fun getPageName(): String {
        return "搜索页面"
    }

    private fun getAutoCompletes(keyword: String) {
        if (TextUtils.isEmpty(keyword)) {
            setAutoCompletes(null)
            return
        }
        BookApi.getSearchInstance()
            .getAutoComplete(keyword)
            .subscribe(object : EmptySubscriber<AutoCompleteResp>() {
                override fun onSuccess(autoCompleteResp: AutoCompleteResp) {
                    // A failed code or an empty result list is ignored, so the suggestions already
                    // on screen stay.
                    if (!ResponseChecker.isSuccess(autoCompleteResp.code)) return
                    if (autoCompleteResp.result != null && autoCompleteResp.result?.size!! > 0) {
                        // The response can arrive after the user has cleared the input. In that
                        // case the suggestions are hidden instead of shown.
                        if (TextUtils.isEmpty(mSearchContentEt.text.toString())) {
                            setAutoCompletes(null)
                        } else {
                            setAutoCompletes(autoCompleteResp.result)
                        }
                    }
                }
            })
    }

    // Every search reads the keyword from the input box. Page 1 starts a new search, and higher
    // pages are load-more calls.
    private fun doSearch(page: Int, kwStatus: Int = 3) {
        val keyword = mSearchContentEt.text.toString()
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShort("请输入内容")
            return
        }
        XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_SEARCH_KEYWORD, mSearchContentEt.text.toString())
        // Passing false for clearText keeps the keyword and only drops focus and hides the
        // keyboard. The history is then saved and reloaded so the history list shows this keyword.
        clearInput(false, true)
        AppPrefs.addSearchHistory(keyword)
        searchWords = AppPrefs.getSearchHistory()
        searchHitAdapter.setHistoryWords(searchWords)
        showLoading()
        // Page 1 turns pull modes back on, because setAutoCompletes may have set them to DISABLED.
        if (page == 1) {
            mRstRll.setMode(RefreshLoadLayout.Mode.BOTH)
        }
        BookApi.getSearchInstance()
            .search(keyword, page)
            .subscribe(object : EmptySubscriber<SearchResultResp>() {
                override fun onSuccess(searchResultResp: SearchResultResp) {
                    if (ResponseChecker.isSuccess(searchResultResp.code)) {
                        if (searchResultResp.result != null && searchResultResp.result!!.size > 0) {
                            // If the input was emptied while the request was pending, the results
                            // are hidden.
                            if (TextUtils.isEmpty(mSearchContentEt.text.toString())) {
                                setSearchRst(null)
                            } else {
                                // Example: load-more on page 2 succeeds, so currentPage becomes 2
                                // and the next load-more asks for page 3. If page 3 comes back
                                // empty, the toast shows and currentPage stays 2.
                                currentPage = page
                                if (page == 1) {
                                    mRstRv.scrollToPosition(0)
                                    setSearchRst(searchResultResp.result)
                                    // Only first-page results are reported through updateChapter,
                                    // together with the keyword and kwStatus.
                                    updateChapter(searchResultResp.result, keyword, kwStatus)

                                    XsApp.getInstance().trackEvent(UiStrings.EVENT_SEARCH_RESULT)
                                } else {
                                    appendSearchRst(searchResultResp.result!!)
                                }
                            }
                            // This return skips the no-data handling below.
                            mRstRll.setMode(RefreshLoadLayout.Mode.BOTH)
                            return
                        }
                    }
                    // This is reached on a failed code or a null or empty result. Page 1 shows the
                    // no-data view, and later pages show a toast saying the bottom has been
                    // reached.
                    if (page == 1) {
                        mNoDataView.visibility = View.VISIBLE
                    } else {
                        ToastUtils.show("已经到底部了")
                    }
                }

                override fun onFailure(reason: String) {
                    ToastUtils.showShort("网络异常")
                }

                // Loading is dismissed here, so it closes after both success and failure.
                override fun onFinish(success: Boolean, resp: SearchResultResp?, t: Throwable?) {
                    super.onFinish(success, resp, t)
                    dismissLoading()
                }
            })
    }

    // Setting the text to empty fires both watchers, which hide the clear button and clear the
    // suggestions.
    private fun clearInput(clearText: Boolean, clearFoucus: Boolean) {
        if (clearText) {
            mSearchContentEt.setText("")
        }
        if (clearFoucus) {
            mSearchContentEt.clearFocus()
            // peekDecorView returns null if the window has no decor view yet. In that case hiding
            // the keyboard is skipped.
            val view = window.peekDecorView()
            if (view != null) {
                val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    // First-page results go through the adapter's addSearchRst, while appendSearchRst uses its
    // setSearchRst. The adapter decides how each one changes the list.
    private fun setSearchRst(books: List<Books.Book>?) {
        mNoDataView.visibility = View.GONE

        if (books != null && books.isNotEmpty()) {
            mRstRll.visibility = View.VISIBLE
            searchResultAdapter.addSearchRst(books)
        } else {
            mRstRll.visibility = View.GONE
        }
    }

    private fun appendSearchRst(books: List<Books.Book>) {
        searchResultAdapter.setSearchRst(books.toMutableList())
    }

    // Suggestions reuse the result list, so pull refresh and load-more are disabled to keep
    // suggestions from being paged.
    private fun setAutoCompletes(books: List<AutoCompleteResp.AutoComplete>?) {
        mNoDataView.visibility = View.GONE
        if (books != null && books.isNotEmpty()) {
            mRstRll.visibility = View.VISIBLE
            searchResultAdapter.setAutoComplete(books)
            mRstRll.setMode(RefreshLoadLayout.Mode.DISABLED)
        } else {
            mRstRll.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mClearInputView -> {
                clearInput(true, false)
            }
            // With empty input the button closes the screen. Otherwise it runs a first-page
            // search, matching the label set by the text watcher.
            R.id.mCancelTv -> {
                val str = mSearchContentEt?.text?.toString()
                if (TextUtils.isEmpty(str)) {
                    KeyboardUtils.hideSoftInput(this)
                    clearInput(false, true)
                    finish()
                } else {
                    doSearch(1)
                }
            }
        }
    }

    // The exit animation pairs with the launcher's in_from_right entry animation.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    // Only fills the input and puts the cursor at the end. The autocomplete watcher stays
    // attached, so suggestions for the word are requested.
    override fun onWordSelected(str: String?) {
        if (str != null) {
            mSearchContentEt.setText(str)
            mSearchContentEt.setSelection(str.length)
        }
    }

    // The watcher is detached before setText and reattached after doSearch, so the programmatic
    // text does not request suggestions over the results.
    override fun onWordSelectedWithType(str: String, searchType: Int) {
        mSearchContentEt.removeTextChangedListener(beforeSearchWatcher)
        mSearchContentEt.setText(str)
        mSearchContentEt.setSelection(str.length)
        doSearch(1, searchType)
        mSearchContentEt.addTextChangedListener(beforeSearchWatcher)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onRefresh() {}

    override fun onResume() {
        super.onResume()
        searchResultAdapter.notifyFirstItem()
    }

    override fun onStop() {
        super.onStop()
    }

    // Example: book ids 5 and 9 build "[5,9," and the trailing comma is replaced, giving "[5,9]".
    // doSearch calls this only with a non-empty list.
    fun updateChapter(books: List<Books.Book>?, kw: String, kwStatus:Int) {
        if (books != null) {
            // Book ids joined as "[id1,id2,...]"
            var bookIds = "["
            for (book in books) {
                val bookId: Int = book.book_id
                bookIds += "$bookId,"
            }
            bookIds = bookIds.replaceRange(bookIds.length - 1, bookIds.length, "]")
            BookApi.getSearchInstance().updateChapter(bookIds, 0, kw, kwStatus).subscribe(RecordSubscriber())
            // Later refresh and load-more calls reuse this kwStatus through fromWhere.
            fromWhere = kwStatus
        }
    }

    // Subscribes to the record call with EmptySubscriber's handling and adds no callbacks of its
    // own.
    private class RecordSubscriber : EmptySubscriber<BaseBean>()

    // The invoke operator allows call syntax on the companion. An empty or null searchWord adds no
    // extra, so the new screen shows the keyboard instead of searching.
    companion object LAUNCHER {
        private val SEARCH_WORD = "search_word"
        operator fun invoke(context: Activity, searchWord: String? = "", fromWhere: Int = -1) {
            val intent = Intent(context, SearchActivity::class.java)
            if (!TextUtils.isEmpty(searchWord)) {
                intent.putExtra(SEARCH_WORD, searchWord)
            }
            intent.putExtra("fromWhere", fromWhere)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }

        /**
         * JvmOverloads generates overloads so Java callers can leave out the trailing defaulted
         * arguments.
         */
        @JvmOverloads
        fun launch(context: Activity, searchWord: String? = "", fromWhere: Int = -1) = invoke(context, searchWord, fromWhere)
    }
}
