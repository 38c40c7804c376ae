/*
 * Shows one ranking list, with the first three books in a header above a ListView and the
 * remaining rows in RankAdapter; more pages load through the load-more gesture. onCreateView
 * builds the views, reads the rank type from the "type" argument and calls loadBook for page 1.
 * loadBook first shows any cached page from PrefsManager, then requests the page from BookApi.
 * Both paths feed updateData, which splits page 1 between setTopData and the adapter and appends
 * later pages. isLoadCache is shared by the two paths so a late cache read never replaces page 1
 * once shown, and a RefreshRank event clears it and reloads page 1.
 */
package com.ixdatia.browser.page.main.paihang

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BangdanBooks
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.support.RefreshRank
import com.ixdatia.browser.commonViews.CustomBanner.CustomBanner
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class RankFragmet :Fragment(){

    lateinit var customBanner: CustomBanner

    lateinit var headView: View

    /**
     * Becomes true once page 1 has been shown, from cache or network; while true, loadBook skips
     * the cache read and a late cache result is dropped.
     */
    var isLoadCache = false

    lateinit var mRankAdapter: RankAdapter

    lateinit var refreshLayout: SmartRefreshLayout

    /**
     * Rank type from the "type" argument; together with RankView.mCurrentGender it keys both the
     * cache entry and the API request.
     */
    var mCurrentID = 0
    /**
     * Copied from RankView.mCurrentGender on each updateData; the requests read RankView directly,
     * not this field.
     */
    var mCurrentGender = 1
    /**
     * Last page that returned rows; load-more asks for the page after it, so an empty reply leaves
     * it unchanged and that page is asked for again.
     */
    var mCurrentPage = 1

    /**
     * bindData reads bookData and mapViews by the same index, so entry i of one must match entry i
     * of the other; setTopData clears both.
     */
    var bookData:ArrayList<Books.Book> = arrayListOf()

    var mapViews:ArrayList<View> = arrayListOf()

    lateinit var noDataView:View //无数据View

    lateinit var listView:ListView;

    /**
     * Number of books placed in the header; page 1 rows from this index on go to the adapter.
     */
    val topSize = 3


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{

        var rootView: View = inflater.inflate(R.layout.layout_paihang_item, container, false)

        noDataView = inflater.inflate(R.layout.item_shujia_nodata, container, false)

        listView = rootView.findViewById(R.id.listView)

        refreshLayout = rootView.findViewById(R.id.refreshLayout)

        mRankAdapter = RankAdapter(context as Context)

        listView.adapter = mRankAdapter

        mCurrentID = arguments?.getInt("type") ?: 0

        // The header must exist before loadBook, because setTopData writes into headView.
        addHead()

        loadBook()

        // Only load-more is offered; page 1 is reloaded through the RefreshRank event instead.
        refreshLayout.setEnableRefresh(false)

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {

            override fun onLoadMore(refreshlayout: RefreshLayout) {

                // Example: after pages 1 and 2 returned rows, mCurrentPage is 2 and this requests
                // page 3.
                loadBook(mCurrentPage + 1)
            }
        })

        // Lets refresh receive RefreshRank events on the main thread; unregistered in onDestroy.
        EventBus.getDefault().register(this)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    fun addHead(){

        headView = View.inflate(context, R.layout.layout_paihang_item_head, null)

        listView.addHeaderView(headView)
    }

    fun bindData(position: Int):View{

        // With no books the shared no-data view is returned instead of a row view.
        if(bookData.size == 0){

            return noDataView
        }

        // The view and the book are taken at the same position, so position must be valid in both
        // lists.
        val viewRank = mapViews.get(position)

        val mIconIv  = viewRank.findViewById<SimpleDraweeView>(R.id.iv_book_icon)
        val mNameTv  = viewRank.findViewById<TextView>(R.id.tv_book_title)
        val mAuthorTv  = viewRank.findViewById<TextView>(R.id.tv_book_author)

        val bookInfo = bookData.get(position)

        ImgLoader.loadBookCover(mIconIv, bookInfo.cover)
        mNameTv?.text = bookInfo.book_name
        mAuthorTv?.text = bookInfo.author

        return viewRank
    }

    fun setTopData(books:List<Books.Book>){

        bookData.clear()
        mapViews.clear()

        //确保3个条目都显示数据
        for (i in 0..(topSize - 1)){

            // getOrNull yields null past the end of the list; each case below then hides its
            // layout and returns, so later slots are not filled.
            val book = books.getOrNull(i)

            when(i){

                0 -> {

                    if(book == null){

                        headView.findViewById<RelativeLayout>(R.id.layout1).visibility = View.GONE

                        return
                    }

                    headView.findViewById<RelativeLayout>(R.id.layout1).visibility = View.VISIBLE

                    headView.findViewById<TextView>(R.id.title1).text = book.book_name
                    headView.findViewById<TextView>(R.id.author1).text = book.author

                    ImgLoader.loadBookCover(headView.findViewById<SimpleDraweeView>(R.id.img1), book.cover)

                    // Each slot opens the detail page of the book it shows.
                    headView.findViewById<RelativeLayout>(R.id.layout1).setOnClickListener {
                        BookDetailActivity.invoke(activity, book.book_id)
                    }
                }

                1 -> {

                    // With only one book the loop stops here, so the third slot is hidden as well;
                    // only layout1 stays visible.
                    if(book == null){

                        headView.findViewById<RelativeLayout>(R.id.layout2).visibility = View.GONE
                        headView.findViewById<RelativeLayout>(R.id.layout3).visibility = View.GONE

                        return
                    }

                    headView.findViewById<RelativeLayout>(R.id.layout2).visibility = View.VISIBLE

                    headView.findViewById<TextView>(R.id.title2).text = book.book_name
                    headView.findViewById<TextView>(R.id.author2).text = book.author

                    ImgLoader.loadBookCover(headView.findViewById<SimpleDraweeView>(R.id.img2), book.cover)

                    headView.findViewById<RelativeLayout>(R.id.layout2).setOnClickListener {
                        BookDetailActivity.invoke(activity, book.book_id)
                    }
                }

                2 -> {

                    // Example: two books leave layout1 and layout2 visible and hide layout3.
                    if(book == null){

                        headView.findViewById<RelativeLayout>(R.id.layout3).visibility = View.GONE

                        return
                    }

                    headView.findViewById<RelativeLayout>(R.id.layout3).visibility = View.VISIBLE

                    headView.findViewById<TextView>(R.id.title3).text = book.book_name
                    headView.findViewById<TextView>(R.id.author3).text = book.author

                    ImgLoader.loadBookCover(headView.findViewById<SimpleDraweeView>(R.id.img3), book.cover)

                    headView.findViewById<RelativeLayout>(R.id.layout3).setOnClickListener {
                        BookDetailActivity.invoke(activity, book.book_id)
                    }
                }
            }
        }
    }

    fun loadBook(page:Int = 1) {

        // The cache is read only until page 1 has been shown.
        if(!isLoadCache){

            // just(null) only starts the chain; the map after observeOn runs the prefs read on the
            // io scheduler, and the result is handled on the main thread.
            Observable.just(null).observeOn(Schedulers.io())
                    .map(object :Func1<Void?, BangdanBooks?>{

                        override fun call(t: Void?): BangdanBooks? {
                            return PrefsManager.getBangDanItem(RankView.mCurrentGender, mCurrentID)
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SimpleEasySubscriber<BangdanBooks?>(){

                        override fun onSuccess(t: BangdanBooks?) {

                            // Checked again because the network reply may have shown page 1 while
                            // the cache was being read; the cached page must not replace it.
                            if(t != null && !isLoadCache){
                                isLoadCache = true
                                updateData(1, t)
                            }
                        }

                        override fun onFinish(suc: Boolean, result: BangdanBooks?, throwable: Throwable?) {
                            super.onFinish(suc, result, throwable)

                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                        }

                    })
        }

        // The network request is made on every call, whether or not cached data was found.
        BookApi.getInstance().getBangdanBooks(mCurrentID, RankView.mCurrentGender, page)
                .subscribe(object : SimpleEasySubscriber<BangdanBooks>() {

                    override fun onSuccess(t: BangdanBooks?) {

                        // Set before updateData so a cache read still pending is ignored when it
                        // arrives.
                        if(page == 1) isLoadCache = true

                        updateData(page, t)

                        // Only page 1 is stored, replacing the cached entry for this gender and
                        // rank type.
                        if(page == 1){
                            PrefsManager.setBangDanItem(t, RankView.mCurrentGender, mCurrentID)
                        }
                    }

                    override fun onFail(reason: String?) {

                    }

                    // Stops the refresh and load-more indicators whether the request succeeded or
                    // failed.
                    override fun onFinish(suc: Boolean, result: BangdanBooks?, throwable: Throwable?) {

                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                })

    }

    fun updateData(page:Int, t:BangdanBooks?){

        mCurrentGender = RankView.mCurrentGender

        // A null reply or null rows changes nothing but the gender copy.
        t?.rows?.let{

            if(it.size == 0){

                if(page == 1){

                    ToastUtils.showSingleToast("暂无数据")

                }else{

                    ToastUtils.showSingleToast("已经到底啦!")
                }

                // Returning here leaves mCurrentPage and the shown rows unchanged.
                return
            }

            if(page == 1){

                mCurrentPage = 1

                setTopData(it)

                // Example: 10 rows put rows 0 to 2 in the header and the 7 rows from index 3 in
                // the adapter; 3 rows give the empty subList(3, 3), and 2 rows give a new empty
                // list.
                mRankAdapter.setData(if(it.size - topSize >= 0) it.subList(topSize, it.size) as MutableList<Books.Book> else arrayListOf<Books.Book>())

            }else{

                if(it.size > 0){
                    mCurrentPage = page
                }
                // Later pages are appended whole; none of their rows go to the header.
                mRankAdapter.addData(it as MutableList<Books.Book>)
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  fun refresh(event: RefreshRank){

        // Clearing the flag lets loadBook read the cache again for the gender now in RankView
        // before the network page 1 replaces the list.
        isLoadCache = false

        loadBook()
    }
}
