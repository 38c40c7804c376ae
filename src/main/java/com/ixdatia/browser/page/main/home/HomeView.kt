/*
 * Hosts the home page: a collapsing app bar with a banner, shortcut buttons and two search bars,
 * above a paged topic list that an OriginalViewAdapter fills from BookApi, with SmartRefreshLayout
 * driving pull-to-refresh and load-more. The app bar's collapse fraction, appBarAlpha, is shared
 * state: the offset listener updates it and fades the bars, and onTouch reads it on finger-up to
 * snap the bar open or shut. pageIndex is shared by requestTopicList, which picks the page to
 * fetch, and setTopicList, which advances it after each response. EventBus registration in
 * onCreate is paired with unregistering in onDestory. Views are reached through findView, which
 * caches each lookup by id.
 */
package com.ixdatia.browser.page.main.home

import android.app.Activity
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BannerResp
import com.ixdatia.browser.bean.SnatchOpenResp
import com.ixdatia.browser.bean.TopicResp
import com.ixdatia.browser.bean.support.AdBeanRefreshEvent
import com.ixdatia.browser.bean.support.RefreshPraiseEvent
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.categoryrank.CateRankTabAct
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.original.OriginalViewAdapter
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.page.snatch.SnatchAct
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeView(context: Context) : ContentView(context), View.OnTouchListener {
    /**
     * Collapse fraction recorded when the bar last came to rest at 0 or 1; onTouch measures the
     * drag against this baseline.
     */
    private var startAlpha = 0f
    /**
     * Lets onTouch snap the bar only once per drag; the offset listener sets it back to true once
     * the bar is fully open or fully collapsed.
     */
    private var canScroll = true
    /**
     * One-based number of the next page to request; refresh resets it to 1 and setTopicList
     * increments it after each response.
     */
    private var pageIndex = 1
    /**
     * Absolute app bar offset divided by totalScrollRange: 0 when fully expanded, 1 when fully
     * collapsed.
     */
    private var appBarAlpha = 0f
    private lateinit var originalAdapter: OriginalViewAdapter
    private var selectSex = 0
    override fun initStatusBar() {
        ImmersionBar.with(context as Activity).reset().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun onCreate() {
        LayoutInflater.from(context)
                .inflate(R.layout.view_main_home, this, true)
        // Needed for the refreshData and adInfo subscribers below; onDestory unregisters.
        EventBus.getDefault().register(this)
        // Sets up the views and starts the banner and page-1 topic requests.
        setupViews()
        findView<CoordinatorLayout>(R.id.layout).setOnTouchListener(this)
        findView<RecyclerView>(R.id.mRcView).setOnTouchListener(this)
        // Posting delays the guide until after layout, so the highlighted search bar has a real
        // position; it is skipped if the view is already detached.
        post { if (findView<TextView?>(R.id.mSearchTv) != null && parent != null) NewbieGuide.with(context as Activity).setLabel("homeview").addGuidePage(GuidePage.newInstance().addHighLight(findView<TextView>(R.id.mSearchTv)).setLayoutRes(R.layout.guide_homeview)).show() }
        originalAdapter = OriginalViewAdapter(context as Activity, findView<RecyclerView>(R.id.mRcView))
        findView<SmartRefreshLayout>(R.id.mRefresh).setDragRate(1.0f)
        findView<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // A refresh restarts from page 1, while load more fetches the current pageIndex.
            override fun onRefresh(refreshLayout: RefreshLayout) = requestTopicList(false)

            override fun onLoadMore(refreshLayout: RefreshLayout) = requestTopicList(true)

        })

        //吃鸡按钮是否开放
        BookApi.getInstance().getSnatchOpen()
                .subscribe(HomeSubscriber())

        /**
         * 吃鸡按钮
         */
        findView<LinearLayout>(R.id.chijiLayout).setOnClickListener {
            // Users who are not logged in are sent to login instead of the snatch screen; the
            // event is tracked either way.
            if (UserManager.isLogin()) {
                SnatchAct.start(context as Activity)
            } else {
                LoginActivity.launch(context as Activity)
            }
            XsApp.getInstance().trackEventWithValue(UiStrings.SNATCH_ENTRY_EVENT, UiStrings.SNATCH_ENTRY_VALUE)
        }

        /**
         * 分类按钮
         */
        findView<LinearLayout>(R.id.fenleiLayout).setOnClickListener {
            CateRankTabAct.start(context as Activity, 0)
        }
        /**
         * 完结按钮
         */
        findView<LinearLayout>(R.id.wanjieLayout).setOnClickListener {
            CateRankTabAct.start(context as Activity, 1)
        }
        //排行按钮
        findView<LinearLayout>(R.id.paihangLayout).setOnClickListener {
            CateRankTabAct.start(context as Activity, 1)
        }

        // Shows the cached first page right away, as a refresh rather than an append; the network
        // reply replaces it.
        setTopicList(AppPrefs.getCacheHome(), false)

        // Ad position 8 decides whether cyContainer shows; with no stored ad bean the layout's own
        // visibility is kept. adInfo applies the same rule to later updates.
        val adInfoResp = ResponseChecker.getAdBean(8)
        if (null != adInfoResp) {
            findView<FrameLayout>(R.id.cyContainer).visibility = if (adInfoResp.status == 1) View.VISIBLE else View.GONE
        }

    }

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * On finger-up, a drag of more than 0.05 in either direction since the bar last rested
     * finishes the motion. Example: startAlpha 0, release at 0.2, difference 0.2, so the bar
     * collapses fully. Returning false leaves the touch to the view's normal handling.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_MOVE -> {

            }
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_UP -> {
                if (appBarAlpha - startAlpha > 0.05) {
                    if (canScroll) {
                        canScroll = false
                        findView<AppBarLayout>(R.id.mAppBar).setExpanded(false)
                    }
                } else if (appBarAlpha - startAlpha < -0.05 && canScroll) {
                    canScroll = false
                    findView<AppBarLayout>(R.id.mAppBar).setExpanded(true)
                }
            }
        }
        return false
    }

    override fun onShow() {}
    override fun onDismiss() {}

    /**
     * Example: totalScrollRange 300 and offset -150 give 0.5, so refresh is disabled, the toolbar
     * shows at alpha 0.5 and the layout behind at 0.5. Pull-to-refresh is allowed only when the
     * bar is fully expanded.
     */
    private val appBarListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        val mAlpha= Math.abs(verticalOffset * 1f)
        appBarAlpha = mAlpha / appBarLayout.totalScrollRange
        if (appBarAlpha == 0f) findView<SmartRefreshLayout>(R.id.mRefresh).setEnableRefresh(true) else if (appBarAlpha == 1f) findView<SmartRefreshLayout>(R.id.mRefresh).setEnableRefresh(false) else findView<SmartRefreshLayout>(R.id.mRefresh).setEnableRefresh(false)
        // The bar is at rest, so a new snap is allowed and the baseline moves here.
        if (appBarAlpha == 0f || appBarAlpha == 1f) {
            canScroll = true
            startAlpha = appBarAlpha
        }
        // Cross-fades the toolbar in while the layout behind it fades out.
        findView<Toolbar>(R.id.AppFragment_Toolbar).alpha = appBarAlpha
        findView<RelativeLayout>(R.id.mBehindLayout).alpha = 1 - appBarAlpha
    }

    override fun getPageName(): String = "首页模块"

    private fun setupViews() {
        findView<AppBarLayout>(R.id.mAppBar).addOnOffsetChangedListener(appBarListener)
        selectSex = AppPrefs.getCateSex()
        // Places imgLayout 2dp below the status bar so it clears the translucent status bar.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val topH = com.blankj.utilcode.util.BarUtils.getStatusBarHeight()
        params.setMargins(0, topH + ConvertUtils.dp2px(2f), 0, 0)
        findView<RelativeLayout>(R.id.imgLayout).layoutParams = params
        // The collapsed-state search bar is 40dp tall with 15dp side margins, also pushed below
        // the status bar.
        val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(40f))
        params1.setMargins(ConvertUtils.dp2px(15f), topH + ConvertUtils.dp2px(2f), ConvertUtils.dp2px(15f), 0)
        findView<TextView>(R.id.mSearchTv1).layoutParams = params1
        // Scrolling the list to the top and also expanding the bar brings the whole page back to
        // its starting state.
        findView<ImageView>(R.id.mTop).setOnClickListener {
            findView<RecyclerView>(R.id.mRcView).scrollToPosition(0)
            findView<AppBarLayout>(R.id.mAppBar).setExpanded(true, true)
        }
        findView<TextView>(R.id.mSearchTv).setOnClickListener {
            SearchActivity.launch(context as Activity)
            XsApp.getInstance().trackEventWithValue(UiStrings.SEARCH_ENTRY_EVENT, UiStrings.SEARCH_ENTRY_VALUE)
        }

        findView<TextView>(R.id.mSearchTv1).setOnClickListener {
            // Acts only when the bar is fully collapsed, when this search bar is the visible one.
            if (appBarAlpha == 1f) {
                SearchActivity.launch(context as Activity)
                XsApp.getInstance().trackEventWithValue(UiStrings.SEARCH_ENTRY_EVENT, UiStrings.SEARCH_ENTRY_VALUE)
            }
        }

        findView<RecyclerView>(R.id.mRcView).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val firstPosition = manager.findFirstVisibleItemPosition()
                val total = manager.itemCount
                // Shows the back-to-top button once the first visible item is past position 1, for
                // example at position 2.
                if (firstPosition > 1) {
                    findView<ImageView>(R.id.mTop).visibility = View.VISIBLE
                } else {
                    findView<ImageView>(R.id.mTop).visibility = View.GONE
                }
            }
        })
        getBannerList()
        requestTopicList(false)
    }

    private fun getBannerList() {
        // The cached banner for position 5 shows first; a successful fetch replaces it and updates
        // the cache. Only the first banner in the list is shown.
        AppPrefs.getMallBanner(5).result?.firstOrNull()?.let {
            ImgLoader.loadBanner(findView<SimpleDraweeView>(R.id.mImg), it.banner_pic)
        }
        BookApi.getInstance().getBannerList(5)
                .subscribe(object : EmptySubscriber<BannerResp>() {
                    override fun onSuccess(banner: BannerResp) {
                        banner.result?.let {
                            it.firstOrNull()?.let { b -> ImgLoader.loadBanner(findView<SimpleDraweeView>(R.id.mImg), b.banner_pic) }
                            AppPrefs.saveMallBanner(banner, 5)
                        }

                    }

                })
    }

    private fun requestTopicList(loadMore: Boolean) {
        if (!loadMore) pageIndex = 1
        BookApi.getInstance()
                .getTopicList(pageIndex)
                .subscribe(object : EmptySubscriber<TopicResp>() {
                    override fun onSuccess(resp: TopicResp?) {
                        super.onSuccess(resp)
                        // Only the first page is cached, and it is what onCreate shows at the next
                        // start.
                        if (!loadMore) AppPrefs.saveCacheHome(resp)
                        setTopicList(resp, loadMore)
                    }

                    // On failure the spinner still stops after 600 ms, and pageIndex is not
                    // advanced, so the next load-more asks for the same page.
                    override fun onFailure(s: String?) {
                        if (!loadMore) {
                            findView<SmartRefreshLayout>(R.id.mRefresh).postDelayed({ findView<SmartRefreshLayout>(R.id.mRefresh).finishRefresh(); findView<SmartRefreshLayout>(R.id.mRefresh).setNoMoreData(false) }, 600)
                        } else {
                            findView<SmartRefreshLayout>(R.id.mRefresh).postDelayed({ findView<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore() }, 600)
                        }
                    }
                })
    }

    /**
     * Called with cached data from onCreate and with network replies. A null response or result
     * skips the data steps, but pageIndex still advances and the spinner still finishes.
     */
    private fun setTopicList(resp: TopicResp?, loadMore: Boolean) {
        if (!loadMore) pageIndex = 1
        resp?.result?.list?.let {
            originalAdapter.setTopicListData(it, loadMore)
            // The first page's list is also saved through saveOriGood.
            if (!loadMore) AppPrefs.saveOriGood(it)
        }

        resp?.result?.let {
            originalAdapter.setBottomLineShow(false)
            // pageIndex still equals the page just shown here. Example: total_page 3, showing page
            // 3, 3 is not greater than 3, so load-more stays on; the next load-more requests page
            // 4, and only that reply shows the bottom line and the no-more-data state.
            if (pageIndex > it.total_page) {
                findView<SmartRefreshLayout>(R.id.mRefresh).postDelayed({ originalAdapter.setBottomLineShow(true);findView<SmartRefreshLayout>(R.id.mRefresh).finishLoadMoreWithNoMoreData() }, 600)
            }
        }
        pageIndex++
        if (!loadMore) {
            // Finishing after 600 ms keeps the refresh and load-more animations visible briefly
            // even when the reply is fast.
            findView<SmartRefreshLayout>(R.id.mRefresh).postDelayed({ findView<SmartRefreshLayout>(R.id.mRefresh).finishRefresh(); findView<SmartRefreshLayout>(R.id.mRefresh).setNoMoreData(false) }, 600)
        } else {
            findView<SmartRefreshLayout>(R.id.mRefresh).postDelayed({ findView<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore() }, 600)
        }
    }

    /**
     * Redraws the list when a praise event arrives, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshPraiseEvent) {
        originalAdapter.notifyDataSetChanged()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
        val adBean = event.adBean
        // Only events for ad position 8 affect this view.
        if (adBean.pos_id == 8) {
            findView<FrameLayout>(R.id.cyContainer).visibility = if (adBean.status == 1) View.VISIBLE else View.GONE
        }
    }


    /** The snatch (吃鸡) entry shows only while the server says snatching is open. */
    inner class HomeSubscriber : EmptySubscriber<SnatchOpenResp>() {
        /**
         * Runs on both success and failure; the entry is visible only when the response code
         * passes isSuccess, so a missing response hides it.
         */
        override fun onFinish(ok: Boolean, resp: SnatchOpenResp?, e: Throwable?) {
            findView<LinearLayout>(R.id.chijiLayout).visibility = if (ResponseChecker.isSuccess(resp?.code)) View.VISIBLE else View.GONE
        }
    }

    /**
     * Created on first use; maps view ids to views already looked up.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * On the first lookup for an id, findViewById is called and its result cached. A null result
     * is stored, but because it reads back as null, the id is looked up again on the next call.
     * The cast to T is unchecked.
     */
    private fun <T : View?> findView(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }
}
