/*
 * Builds the original-content tab page: a RecyclerView driven by OriginalViewAdapter with hot, top
 * and topic-list data. Each of those is first filled from the AppPrefs cache. Hot and top are then
 * requested from BookApi, and on success they are saved back to the cache and pushed to the
 * adapter. Pull-to-refresh reloads everything and resets paging to page 1, while load-more
 * increments pageIndex. The view registers with EventBus on construction, and a RefreshPraiseEvent
 * redraws the whole list.
 */
package com.ixdatia.browser.page.main.original

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.HotResp
import com.ixdatia.browser.bean.TopResp
import com.ixdatia.browser.bean.support.RefreshPraiseEvent
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OriginalView(context: Context) : ContentView(context) {
    /**
     * Assigned in onCreate(). Any access before then, such as a RefreshPraiseEvent delivered
     * between construction and onCreate, throws UninitializedPropertyAccessException.
     */
    lateinit var originalAdapter: OriginalViewAdapter
    /**
     * Topic-list page counter starting at 1; refresh resets it to 1, and each load-more adds 1.
     */
    var pageIndex = 1
    init {
        LayoutInflater.from(context).inflate(R.layout.view_original, this, true)
        // Paired with the unregister in onDestory(); if that is never called, the default bus
        // keeps a reference to this view.
        EventBus.getDefault().register(this)
    }
    override fun initStatusBar() {
        ImmersionBar.with(context as Activity).reset().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun getPageName(): String {
        return "原创模块"
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.mSearchContentEt).setOnClickListener {
            SearchActivity.LAUNCHER.launch(context as Activity)
            XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_ORIGINAL, UiStrings.EVENT_ORIGINAL_SEARCH)
        }
        findViewById<RefreshLoadLayout>(R.id.refreshLayout).setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                //开始刷新
                originalAdapter.setBottomLineShow(false)
                findViewById<RefreshLoadLayout>(R.id.refreshLayout).setMode(RefreshLoadLayout.Mode.getDefaultMode())
                loadData()
                // Reset before the topic request so that a refresh after several load-mores starts
                // again from page 1.
                pageIndex = 1
                getTopicList(pageIndex, false)
                // The spinner closes on an 800 ms timer rather than when the requests return, so
                // it can stop before the data arrives.
                findViewById<RefreshLoadLayout>(R.id.refreshLayout).postDelayed({
                    findViewById<RefreshLoadLayout>(R.id.refreshLayout).finishRefreshing()
                }, 800)
            }

            override fun onLoadMore() {
                //上拉加载更多
                pageIndex++
                getTopicList(pageIndex, true)
                findViewById<RefreshLoadLayout>(R.id.refreshLayout).postDelayed({
                    findViewById<RefreshLoadLayout>(R.id.refreshLayout).finishRefreshing()
                }, 800)
            }
        })
        val horizontalBooks: RecyclerView = findViewById(R.id.recyclerView)
        originalAdapter = OriginalViewAdapter(context as Activity, horizontalBooks)
        // Initial fill: cached data first, then the network.
        loadData()
        getTopicList(pageIndex, false)
    }

    fun loadData() {
        // The cached copy appears at once, and the network result below replaces it when it
        // arrives.
        val cacheHotResps = AppPrefs.getOriHot()
        cacheHotResps?.result?.let {
            originalAdapter.setHotData(it)
        }
        BookApi.getInstance().hotBooks
                .subscribe(object : EmptySubscriber<HotResp?>() {
                    override fun onSuccess(hotResps: HotResp?) {
                        super.onSuccess(hotResps)
                        // Only a non-null result is cached and shown, so a response whose result
                        // is null leaves the cached data on screen.
                        hotResps?.result?.let {
                            AppPrefs.saveOriHot(hotResps)
                            originalAdapter.setHotData(it)
                        }
                    }
                })
        val cacheTopResps = AppPrefs.getOriTop()
        cacheTopResps?.result?.let {
            originalAdapter.setTopData(it)
        }
        BookApi.getInstance().top
                .subscribe(object : EmptySubscriber<TopResp?>() {
                    override fun onSuccess(topResps: TopResp?) {
                        super.onSuccess(topResps)
                        topResps?.result?.let {
                            AppPrefs.saveOriTop(topResps)
                            originalAdapter.setTopData(it)
                        }
                    }
                })
        // The topic list is filled only from the cache here, with the same false flag the refresh
        // path passes to getTopicList.
        val cacheTopicBeans = AppPrefs.getOriGood()
        if(cacheTopicBeans!=null){
            originalAdapter.setTopicListData(cacheTopicBeans, false)
        }
    }

    fun getTopicList(pageIndex: Int, loadMore: Boolean) {
    }

    override fun onShow() {}
    override fun onDismiss() {}
    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the adapter can be touched here; it redraws every row
     * rather than only the changed item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event:RefreshPraiseEvent) {
        originalAdapter.notifyDataSetChanged()
    }
}
