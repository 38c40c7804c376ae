/*
 * Shows the bookshelf page: the user's books in a grid or a list, a cover banner, a weekly
 * reading-time counter, a sign-in button and one ad slot. The constructor registers on EventBus
 * and inflates the layout, and onCreate then wires pull-to-refresh, the app-bar fade and the
 * adapter before the first loadData. loadData starts reading time, cover, sign state and
 * loadShelfData side by side. loadShelfData rebuilds shujiaList from the shared XsApp.bookList,
 * sorts it, appends a blank "add" cell and hands it to whichever adapter the stored shelf mode
 * picks. The mode is re-read from AppPrefs on every call, so initSjAdater must run before
 * loadShelfData after a switch. EventBus handlers redo parts of this flow, and onDestory
 * unregisters.
 */
package com.ixdatia.browser.page.main.shujia

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.app.hubert.guide.NewbieGuide
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.TaskManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.bean.BannerResp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.LocalReadTime
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.bean.WeekReadtimelenResp
import com.ixdatia.browser.bean.support.AdBeanRefreshEvent
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.ReadTimeEvent
import com.ixdatia.browser.bean.support.UpdateShuJiaEvent
import com.ixdatia.browser.page.bookshelfedit.BookShelfEditActivity
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.mall.MallActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.page.snatch.SnatchAct
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.SimpleAdListener
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.AbstractBannerADListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.view_shujia.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date

class ShujiaView(context: Context) : ContentView(context), View.OnClickListener{

    /**
     * Both adapters are created lazily by initSjAdater and kept across mode switches, so each gets
     * its click listener exactly once and switching back reuses the same instance.
     */
    var sjGridAdapter: SjGridAdapter? = null
    var sjListAdapter: SjListAdapter? = null
    /**
     * Holds the current books plus one trailing blank Books.Book that acts as the "add" tile.
     * loadShelfData clears and refills it, and onItemclick and the adapters rely on that last
     * position.
     */
    var shujiaList: MutableList<Books.Book> = mutableListOf()
    /**
     * Given to the adapter when XsApp.bookList is empty, so the list shows no rows while
     * ctlNetError is visible.
     */
    var dataNull: MutableList<Books.Book> = mutableListOf()
    var readTimeLength: Int = 0

    /**
     * Cached ad views. bannerView is built once and reattached, and expressADViewList holds the
     * loaded native ads that loadGDTAd cycles through.
     */
    var bannerView: BannerView? = null
    var nativeADView: NativeExpressADView? = null
    var expressADViewList: MutableList<NativeExpressADView>? = null


    /**
     * Registration happens at construction, so onDestory must be called to unregister. tvSign gets
     * its click listener later, in onCreate.
     */
    init {
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.view_shujia, this, true)
        tvEditBook.setOnClickListener(this)
        mSearchTv.setOnClickListener(this)
        sdvCover.setOnClickListener(this)
    }

    /**
     * The context must be an Activity here. The same cast is used for every navigation call below.
     */
    override fun initStatusBar() {
        com.gyf.barlibrary.ImmersionBar.with(context as Activity)
            .reset()
            .navigationBarEnable(false)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Sets up everything that needs the inflated views, then runs the first loadData.
     * TaskManager.initTip runs first, before any read-time display is written.
     */
    override fun onCreate() {
        TaskManager.initTip()
        mAppBar.addOnOffsetChangedListener(appBarListener)
        mRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The spinner closes after 600 ms on its own, whether or not the requests started
                // by loadData have returned.
                mRefresh.postDelayed(object : Runnable{
                    override fun run() {
                        mRefresh.finishRefresh()
                    }
                }, 600)
                loadData()
            }
        })
        //加载书架的配置
        initSjAdater()
        // Shows the banner cached by an earlier getCover right away. The network result replaces
        // it later.
        val bannerInfo = AppPrefs.getShujiaBanner()
        if (bannerInfo != null){
            ImgLoader.loadShuJiaTopCover(sdvCover, bannerInfo.banner_pic)
        }
        val searchLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The top margin pushes the search bar down by BarUtils.getStatusBarHeight() plus ConvertUtils.dp2px(2.0f).
        searchLayoutParams.setMargins(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(2.0f), 0, 0)
        mSearchLayout.layoutParams = searchLayoutParams

        tvSign.setOnClickListener(this)
        initNoData()
        loadData()
        XsApp.getInstance().trackEvent(UiStrings.SHELF_PAGE)
        // Posting defers the guide until after layout, so tvEditBook has a position to highlight.
        // The parent check skips the guide if the view is already detached by then.
        post(object : Runnable{
            override fun run() {
                if (tvEditBook != null && parent != null) {
                    NewbieGuide.with(context as Activity)
                        .setLabel("shujiaview")
                        .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance()
                            .addHighLight(tvEditBook)
                            .setLayoutRes(R.layout.guide_sjview))
                        .show()
                }
            }

        })
    }

    /**
     * Chooses the ad by shelf mode and by the config's sdk_id. Grid uses ad position 4 and list
     * uses position 3. sdk_id 1 loads from the com.qq.e SDK (a banner in grid, a native express ad
     * in list), and sdk_id 4 loads loadBanner in either mode. Any other sdk_id, a status other
     * than 1 or a missing bean leaves the container empty, because it was cleared first. Example:
     * list mode with getAdBean(3) = {status 1, sdk_id 4} calls loadBanner.
     */
    private fun loadMainisBannerAd() {
        flAdContainer.removeAllViews()
        //判断是网格模式
        if (AppPrefs.getShelfMode() == "grid"){
            val adBean = ResponseChecker.getInstance().getAdBean(4)
            if (adBean != null && adBean.status == 1){
                //判断平台
                if (adBean.sdk_id == 1) {
                    loadGDTBannerAd()
                } else if (adBean.sdk_id == 4){
                    loadBanner()
                }
            }
        } else {
            //列表模式清空广告
            flAdContainer.removeAllViews()
            val adBean = ResponseChecker.getInstance().getAdBean(3)
            if (adBean != null && adBean.status == 1){
                //判断平台
                if (adBean.sdk_id == 1) {
                    loadGDTAd()
                } else if (adBean.sdk_id == 4){
                    loadBanner()
                }
            }
        }
    }

    /**
     * The last position is always the blank "add" cell that loadShelfData appends, so it opens
     * search instead of a book. Every other position lines up with XsApp.bookList, because
     * shujiaList is that list plus the one trailing cell.
     */
    fun onItemclick(book: Books.Book?, position: Int) {
        // Example: with three books, shujiaList has size 4, so position 3 is the add tile and
        // positions 0 to 2 map to bookList[0..2].
        if (position == shujiaList.size - 1) {
            SearchActivity.LAUNCHER.launch(context as Activity)
            XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_CLICK, UiStrings.SHELF_CLICK_ADD)
        } else {
            if (book != null) {
                //不是无效书籍
                if (book.is_expire == 0) {
                    //点击书架书籍
                    XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_BOOK_CLICK, book.name)
                    // A recommended book opens its intro page until the SPUtils flag
                    // "recommend_book" + book_id is true. After that it opens straight into the
                    // reader. This view only reads the flag.
                    if (shujiaList[position].is_recommend == 1 && !SPUtils.getInstance()
                            .getBoolean("recommend_book" + book.book_id)
                    ) {
                        BookIntroAct.start(context as Activity, book)
                    } else {
                        // Clearing has_new on the shared list and saving it removes the
                        // new-chapter badge both in memory and in the stored shelf.
                        if (XsApp.getInstance().bookList[position].has_new == 1) {
                            XsApp.getInstance().bookList[position].has_new = 0
                            AppPrefs.saveShujiaBooks(XsApp.getInstance().bookList)
                        }
                        ReadActivity.start(context as Activity, book)
                    }
                } else {
                    // A book whose is_expire is non-zero is not opened. Its name is passed to
                    // search instead.
                    SearchActivity.LAUNCHER.launch(context as Activity, book.name)
                }
            } else {
                SearchActivity.LAUNCHER.launch(context as Activity, null)
            }
        }
    }

    /**
     * Reading time is fetched only for logged-in users, and guests see 0. Cover, sign state and
     * shelf load for everyone. The three requests finish independently in any order.
     */
    fun loadData() {
        if (UserManager.isLogin()) {
            getWeekReadTime()
        } else {
            //设置阅读时长
            tvReadTime.text = "0"
        }
        getCover()
        getSignSate()
        loadShelfData()
    }

    override fun onShow() {
        // The praise dialog shows only when all three checks pass: the user has not already
        // praised, TaskManager.getReadTime() is over 60, and more than 604,800,000 ms (7 days)
        // have passed since the RECORD_WEEK time.
        if (!SPUtils.getInstance().getBoolean(PraiseDialog.USER_PRAISE)) {
            if (TaskManager.getReadTime() > 60) {
                val value = System.currentTimeMillis() - SPUtils.getInstance().getLong(PraiseDialog.RECORD_WEEK)
                if (value > 7* 24 *60 * 60 * 1000) {
                    DialogUtils.getInstance().showPraise(context as Activity)
                }
            }
        }
    }

    /**
     * Pairs with the register call in init, so the view stops receiving shelf, read-time, login
     * and ad events.
     */
    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss() {
    }

    /**
     * 按书架模式初始化列表和适配器
     */
    fun initSjAdater() {
        // Only the exact string "grid" selects the three-column grid, and any other stored mode
        // falls back to the list.
        if (AppPrefs.getShelfMode() == "grid"){
            rvShuJia.layoutManager = GridLayoutManager(context, 3)
            if (sjGridAdapter == null) {
                sjGridAdapter = SjGridAdapter()
                // Both adapters route clicks to onItemclick with the adapter position, which is
                // also the index into shujiaList.
                sjGridAdapter?.setOnItemClickListener { adapter, clickedView, position -> onItemclick(adapter.getItem(position) as Books.Book?, position) }
            }
            rvShuJia.adapter = sjGridAdapter
        } else {
            rvShuJia.layoutManager = LinearLayoutManager(context)
            if (sjListAdapter == null) {
                sjListAdapter = SjListAdapter()
                sjListAdapter?.setOnItemClickListener { adapter, clickedView, position -> onItemclick(adapter.getItem(position) as Books.Book?, position) }
            }
            rvShuJia.adapter = sjListAdapter
        }
    }

    /**
     * Views are matched by identity against the synthetic view references.
     */
    override fun onClick(v: View?) {
        when {
            v === mSearchTv ->{
                SearchActivity.LAUNCHER.launch(context as Activity)
                XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_CLICK, UiStrings.SHELF_CLICK_SEARCH)
            }
            v === tvSign -> {
                // Guests are sent to login instead of signing.
                if (UserManager.isLogin()) {
                    saveSign()
                } else {
                    LoginActivity.launcher.launch(context as Activity)
                }
            }
            //书架编辑
            v === tvEditBook ->{
                //弹出
                showMenuPop()
            }

            v === sdvCover -> {
                // Only the first banner entry's jump_id is checked. bannerResp stays null until
                // getCover succeeds, so taps before then, or jump_id values other than 1 and 2, do
                // nothing.
                when(bannerResp?.result?.get(0)?.jump_id){
                    1 -> //跳转商城
                        MallActivity(context as Activity)
                    2 -> { //跳转抢购
                        if (UserManager.isLogin()) {
                            SnatchAct.starter.start(context as Activity)
                        } else {
                            LoginActivity.launcher.launch(context as Activity)
                        }
                        XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_COVER_CLICK, UiStrings.SHELF_COVER_SNATCH)
                    }
                }
            }
        }
    }

    //请求封面
    var bannerResp: BannerResp? = null
    /**
     * Requests banner list 1. On a success code with a non-empty result, the first entry's picture
     * is shown and cached in AppPrefs for the next onCreate, and the response is kept for the
     * cover click.
     */
    fun getCover() {
        BookApi.getInstance().getBannerList(1)
            .subscribe(object : EmptySubscriber<BannerResp>(){
                override fun onSuccess(resp: BannerResp?) {
                    super.onSuccess(resp)
                    if (ResponseChecker.getInstance().isSuccess(resp?.code) && !resp?.result.isNullOrEmpty()) {
                        ImgLoader.loadShuJiaTopCover(sdvCover, resp!!.result!![0].banner_pic)
                        AppPrefs.saveShujiaBanner(resp.result!![0])
                        bannerResp = resp
                    } else {
                        ImgLoader.loadShuJiaTopCover(sdvCover, "")
                    }
                }
            })
    }

    /**
     * Guards saveSign against repeat submissions. It is false while a sign request is in flight
     * and after a successful sign, and it is set back to true on a failed request or a thrown
     * error.
     */
    var canClick = true

    //请求阅读时长
    fun getWeekReadTime() {
        // The server's read_time is multiplied by 60000, which treats it as minutes. For example,
        // 30 is stored as 1,800,000 ms with today's formatted date. The label then shows
        // TaskManager.getReadTime(), not the raw server value.
        BookApi.getInstance().getWeekReadTime()
            .subscribe(object : EmptySubscriber<WeekReadtimelenResp>(){
                override fun onSuccess(resp: WeekReadtimelenResp?) {
                    super.onSuccess(resp)
                    if (ResponseChecker.getInstance().isSuccess(resp?.code)) {
                        val weekReadtimelenResult = resp?.result
                        if (weekReadtimelenResult != null) {
                            //保存阅读时长及时间
                            val currentTimeMillis = System.currentTimeMillis()
                            val simpleDateFormat = SimpleDateFormat("yyyy年-MM月dd日")
                            val localReadTime = LocalReadTime()
                            localReadTime.date = simpleDateFormat.format(Date(currentTimeMillis))
                            localReadTime.readtime = weekReadtimelenResult.read_time.toLong() * 60000
                            AppPrefs.saveReadTime(localReadTime)

                            tvReadTime.text = TaskManager.getReadTime().toString()
                        }
                    }
                }
            })
    }

    //请求签到状态
    fun getSignSate() {
        // Sets the sign button's look and canClick from the server state. When the user is not yet
        // signed in for today and is logged in, it calls saveSign at once, so opening the page
        // signs automatically. A failed status hides the button with INVISIBLE, which keeps its
        // space in the layout.
        BookApi.getInstance().signState
            .subscribe(object : EmptySubscriber<SignResp>(){
                override fun onSuccess(resp: SignResp?) {
                    super.onSuccess(resp)
                    if (ResponseChecker.getInstance().isSuccess(resp?.code)) {
                        tvSign.visibility = View.VISIBLE
                        if (resp?.result != null && resp.result!!.is_sign() == 1) {//已经签到
                            tvSign.text = "明日签到+${resp.result?.tomorrow_coin}酷币"
                            tvSign.setTextColor(Color.parseColor("#999999"))
                            tvSign.background = resources.getDrawable(R.drawable.shap_signstate_true)
                            canClick = false
                        } else {//未签到
                            canClick = true
                            tvSign.text = "签到+${resp?.result?.today_coin}酷币"
                            tvSign.setTextColor(Color.parseColor("#FFFFFF"))
                            tvSign.background = resources.getDrawable(R.drawable.shap_signstate_false)
                            if (UserManager.isLogin()) {
                                saveSign()
                            }
                        }

                    } else {
                        tvSign.visibility = View.INVISIBLE
                    }
                }
            })
    }

    //请求保存签到信息
    fun saveSign() {
        // Setting canClick false before the request makes a second tap during the request return
        // early.
        if (!canClick) {
            return
        }
        canClick = false
        BookApi.getInstance().signIndex
            .subscribe(object : EmptySubscriber<SignResp>(){
                override fun onSuccess(resp: SignResp?) {
                    super.onSuccess(resp)
                    if (ResponseChecker.getInstance().isSuccess(resp?.code)) {
                        // The button text shows tomorrow's coins when the response reports signed,
                        // and today's coins otherwise.
                        if (resp?.result != null && resp.result?.is_sign() == 1) {
                            tvSign.text = "明日签到+${resp.result?.tomorrow_coin}酷币"
                            tvSign.background = resources.getDrawable(R.drawable.shap_signstate_true)
                        } else {
                            tvSign.text = "签到+${resp?.result?.today_coin}酷币"
                            tvSign.background = resources.getDrawable(R.drawable.shap_signstate_false)
                        }
                        // On any success response the reward dialog shows, and
                        // AddressSelection.refresh runs after it.
                        DialogUtils.showRewardDialog(context as Activity, resp?.result, null)

                        AddressSelection.refresh()
                    } else {
                        canClick = true
                        ToastUtils.showToast(resp?.message)
                    }
                }

                // A transport error never reaches onSuccess, so canClick is restored here to allow
                // a retry.
                override fun onFinish(z: Boolean, resp: SignResp?, e: Throwable?) {
                    super.onFinish(z, resp, e)
                    if (e != null) {
                        canClick = true
                    }
                }
            })
    }

    /**
     * 从网络加载书架数据
     */
    fun loadShuJiaFromNet() {
        // Replaces the local shelf with the server's copy, but only for result code 10000. Any
        // other code leaves XsApp.bookList and the stored shelf as they were.
        BookApi.getInstance().shelfList
            .subscribe(object : EmptySubscriber<Books>(){
                override fun onSuccess(t: Books) {
                    super.onSuccess(t)
                    if (t.code == 10000) {
                        //把服务器上的数据保存到本地
                        var booksLocal = t.result
                        if (booksLocal != null) {
                            var booksApp = XsApp.getInstance().bookList
                            // has_new flags set locally are carried onto the server list.
                            // Otherwise replacing bookList below would drop the badges the
                            // server copy lacks.
                            val b = booksApp.filter { it.has_new == 1 }
                            if (b.isNotEmpty()) {
                                for (i in 0 until booksLocal.size) {
                                    // The match uses contains, which depends on how Books.Book
                                    // defines equality.
                                    if (b.contains( booksLocal[i])) {
                                        booksLocal[i].has_new = 1
                                    }
                                }
                            }

                            XsApp.getInstance().bookList = booksLocal
                            AppPrefs.saveShujiaBooks(booksLocal)
                            loadShelfData()
                        } else {
                            // A null server result empties both the stored shelf and the in-memory
                            // list, so the empty state shows.
                            AppPrefs.clearShujiaBooks()
                            XsApp.getInstance().bookList.clear()
                            loadShelfData()
                        }
                    }
                }

                override fun onFinish(z: Boolean, books: Books?, e: Throwable?) {
                    super.onFinish(z, books, e)
                }
            })
    }

    // 加载书架数据
    fun loadShelfData() {
        // The ad is reloaded on every shelf refresh, including mode switches and
        // UpdateShuJiaEvent.
        loadMainisBannerAd()
        // An empty list shows ctlNetError, whose texts and search button come from initNoData.
        if (XsApp.getInstance().bookList.size == 0) {
            //空数据
            if (AppPrefs.getShelfMode() == "grid"){
                sjGridAdapter?.setNewData(dataNull)
            } else {
                sjListAdapter?.setNewData(dataNull)
            }
            ctlNetError.visibility = View.VISIBLE
        } else {
            ctlNetError.visibility = View.GONE
            // shujiaList is rebuilt from XsApp.bookList on every call, so it never holds more
            // than one trailing blank cell.
            shujiaList.clear()
            // the order the settings' sort row chose: 2 by update time, else by read time, newest first
            XsApp.getInstance().bookList.sortByDescending { if (AppPrefs.getBookSortType() == 2) it.last_uptime else it.read_time }
            //数据数据不为空
            shujiaList.addAll(XsApp.getInstance().bookList)
            //拼接一个默认的书籍
            shujiaList.add(Books.Book())
            if (AppPrefs.getShelfMode() == "grid"){
                sjGridAdapter?.setNewData(shujiaList)
            } else {
                sjListAdapter?.setNewData(shujiaList)
            }
            // Jumps back to the top, since the new order may move the last-viewed book.
            rvShuJia.scrollToPosition(0)
        }
    }

    /**
     * 书架刷新
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: UpdateShuJiaEvent) {
        // Rebuilds only from the in-memory list and makes no network call.
        loadShelfData()
    }

    /**
     * 收到阅读时长事件时更新阅读时长
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun signIn(event: ReadTimeEvent) {
        // Shows TaskManager's total, the same figure getWeekReadTime writes after saving.
        tvReadTime.text = TaskManager.getReadTime().toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginInOrOutEvent) {
        // Reloads the user data for the new login state, then clears XsApp's started flag and
        // replaces the shelf from the server.
        loadData()
        XsApp.getInstance().started = false
        loadShuJiaFromNet()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
        val adBean = event.adBean
        // Only position 3 (list) and position 4 (grid) belong to this page, so other ad refreshes
        // are ignored.
        if (adBean.pos_id == 3 || adBean.pos_id == 4) {
            loadMainisBannerAd()
        }
    }

    /**
     * AppBar监听器
     */
    private val appBarListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            // Example: with totalScrollRange 200 and verticalOffset -50, the fraction is 0.25, so
            // mBehindLayout fades to alpha 0.75. Fully collapsed gives 0.
            val abs = Math.abs(verticalOffset * 1.0f)
            val mAppbarFraction = abs / appBarLayout.totalScrollRange
            //设置透明层
            mBehindLayout.alpha = 1 - mAppbarFraction
        }
    }

    /**
     * The popup anchors to tvEditBook. Its first callback opens the edit screen and its second
     * toggles the shelf mode.
     */
    private fun showMenuPop() {
        val menuPop = ShelfMenuPop(context as Activity)
        menuPop.setOnShelfMenuonClickListner( object : ShelfMenuPop.OnShelfMenuonClickListner{
            override fun onShelfListModeonClick() {
                // The count comes from XsApp.bookList, which excludes the "add" tile.
                if (XsApp.getInstance().bookList.size > 0) {
                    BookShelfEditActivity.start(context as Activity)
                } else {
                    ToastUtils.showToast("书架中暂时没有加入书籍")
                }
                XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_CLICK, UiStrings.SHELF_CLICK_EDIT)
            }

            override fun onShelfManageronClick() {
                if (AppPrefs.getShelfMode() != "grid") {
                    // Toggles between "grid" and "list" and stores the new mode before the
                    // adapters read it.
                    AppPrefs.setShelfMode("grid")
                    XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_MODE, "grid")
                } else {
                    AppPrefs.setShelfMode("list")
                    XsApp.getInstance().trackEventWithValue(UiStrings.SHELF_MODE, "list")
                }
                // initSjAdater must run before loadShelfData. loadShelfData picks the adapter from
                // the stored mode, and the layout manager and adapter on rvShuJia must already
                // match it.
                initSjAdater()
                loadShelfData()
            }
        })
        menuPop.showPopupWindow(tvEditBook)

    }

    //列表数据
    class SjListAdapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.lt_shu_jia_list){
        /**
         * The last adapter position is drawn as the add tile and every other row as a book. Each
         * branch sets every view explicitly, so a recycled row never keeps the cover, badges or
         * text of the item it showed before.
         */
        override fun convert(helper: BaseViewHolder, item: Books.Book) {
            // mData is the adapter's data list, and its last entry is always the blank "add" cell.
            if (helper.adapterPosition == mData.size - 1) {
                helper.setVisible(R.id.ivAdd, true)
                helper.setVisible(R.id.simpleView, false)
                helper.setVisible(R.id.ivRecommend, false)
                helper.setVisible(R.id.vBottomLine, false)
                helper.setVisible(R.id.tvNew, false)
                helper.setText(R.id.tvBookName, "")
                helper.setText(R.id.tvChapter, "")
                helper.setText(R.id.tvReadedChapter, "")
            } else {
                helper.setVisible(R.id.ivAdd, false)
                helper.setVisible(R.id.simpleView, true)
                helper.setVisible(R.id.vBottomLine, true)
                //加载书籍封面
                ImgLoader.loadBookCover(helper.getView<View>(R.id.simpleView) as SimpleDraweeView, item.corver_url)
                //是否推荐
                helper.setVisible(R.id.ivRecommend, item.is_recommend == 1)

                //是否更新新章节
                helper.setVisible(R.id.tvNew, item.has_new == 1)
                helper.setText(R.id.tvBookName, item.name)
                //最新章节
                if (!TextUtils.isEmpty(item.newest_chapter)) {
                    helper.setText(R.id.tvChapter, "最新：" + item.newest_chapter)
                } else {
                    helper.setText(R.id.tvChapter, "")
                }
                //当前阅读进度
                val readRecord = SPUtils.getInstance().getString( "Book_" + item.book_id)
                if (TextUtils.isEmpty(readRecord)) {
                    helper.setText(R.id.tvReadedChapter, "未读")
                    helper.setTextColor(R.id.tvReadedChapter, Color.parseColor("#FB4A43"))
                } else {
                    helper.setText(R.id.tvReadedChapter, "已读：$readRecord")
                    helper.setTextColor(R.id.tvReadedChapter, Color.parseColor("#FC9647"))
                }
            }
        }
    }

    //网格列表数据
    class SjGridAdapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.lt_shu_jia_grid){
        /**
         * Follows the same tail-cell rule as SjListAdapter, but with fewer fields: cover, name,
         * recommend badge and new-chapter badge.
         */
        override fun convert(helper: BaseViewHolder, item: Books.Book) {
            if (helper.adapterPosition == mData.size - 1){
                helper.setVisible(R.id.ivAdd, true)
                helper.setVisible(R.id.simpleView, false)
                helper.setVisible(R.id.ivRecommend, false)
                helper.setVisible(R.id.ivHasNew, false)
                helper.setText(R.id.tvBookName, "")
            } else {
                helper.setVisible(R.id.simpleView, true)//封面
                //加载书籍封面
                ImgLoader.loadBookCover(helper.getView<View>(R.id.simpleView) as SimpleDraweeView, item.corver_url)

                helper.setVisible(R.id.ivAdd, false)
                helper.setText(R.id.tvBookName, item.name)
                helper.setVisible(R.id.ivRecommend, item.is_recommend == 1)
                helper.setVisible(R.id.ivHasNew, item.has_new == 1)
            }
        }
    }

    //没有数据
    fun initNoData() {
        // Each view is null-checked before use, so a missing empty-state view is skipped rather
        // than dereferenced.
        if (tvTips != null) {
            tvTips.text = "您的书架空空如也~~"
        }
        if (tvbutton != null) {
            tvbutton.text = "去搜索更多书籍>"
        }
        if (tvbg != null) {
            tvbg.setBackgroundResource(R.drawable.no_record_bg)
        }
        if (tvbutton != null)
            tvbutton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SearchActivity.LAUNCHER.launch(context as Activity)
                }
            })
    }

    /**
     * The BannerView is created and starts loading only on the first call. Later calls just
     * reattach the same instance. The container is emptied first because ViewGroup.addView throws
     * if the child already has a parent.
     */
    fun loadGDTBannerAd(){
        if (null == bannerView) {
            bannerView = BannerView(
                context as Activity,
                ADSize.BANNER,
                "YOUR_GDT_APP_ID",
                "YOUR_GDT_BANNER_POS_ID"
            )
            // The two listener callbacks are empty, so a failed load leaves whatever the banner
            // view shows.
            bannerView?.setRefresh(30)
            bannerView?.setADListener(object : AbstractBannerADListener() {
                override fun onNoAD(error: AdError?) {
                }

                override fun onADReceiv() {
                }
            })
            bannerView?.loadAD()
        }
        if (flAdContainer.childCount > 0) {
            flAdContainer.removeAllViews()
        }
        flAdContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        flAdContainer.addView(bannerView)
    }

    /**
     * The first call requests up to 5 native ads and caches the list. Each call shows the head of
     * the list and moves it to the tail. Example: [A, B, C] shows A and leaves [B, C, A], and the
     * next call shows B.
     */
    fun loadGDTAd() {
        if (expressADViewList == null) {

            val nativeAD = NativeExpressAD(
                context as Activity,
                com.qq.e.ads.nativ.ADSize(340, -2),
                "YOUR_GDT_APP_ID",
                "YOUR_GDT_NATIVE_POS_ID",
                object : SimpleAdListener() {
                    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                        super.onADLoaded(list)
                        if (list != null) {
                            expressADViewList = list
                            // If the callback delivers an empty list, removeAt(0) throws.
                            nativeADView = expressADViewList?.removeAt(0)
                            if (expressADViewList != null) {
                                expressADViewList!!.add(nativeADView!!)
                            }
                            //展示广告
                            if (nativeADView != null) {
                                nativeADView!!.render()
                            }

                            if (flAdContainer.childCount > 0) {
                                flAdContainer.removeAllViews()
                            }
                            flAdContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            flAdContainer.addView(nativeADView)
                        }
                    }

                    // When no ad is delivered, the container is emptied so nothing stale stays
                    // visible.
                    override fun onNoAD(error: AdError?) {
                        super.onNoAD(error)
                        //清空广告视图
                        if (flAdContainer.childCount > 0) {
                            flAdContainer.removeAllViews()
                        }
                    }
                })

            nativeAD.loadAD(5)
        } else {
            // Later calls rotate the cached list without a new request. An empty cached list shows
            // nothing.
            if (expressADViewList != null && expressADViewList!!.size > 0) {
                nativeADView = expressADViewList!!.removeAt(0)
                if (expressADViewList != null) {
                    expressADViewList!!.add(nativeADView!!)
                }
                //展示广告
                if (nativeADView != null) {
                    nativeADView!!.render()
                }

                if (flAdContainer.childCount > 0) {
                    flAdContainer.removeAllViews()
                }
                flAdContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                flAdContainer.addView(nativeADView)
            }
        }
    }

    /**
     * A new banner request is made on every call, with no caching. Errors are ignored, which
     * leaves the container as loadMainisBannerAd cleared it.
     */
    private fun loadBanner() {
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_TT_CODE_ID")
            .setSupportDeepLink(true)
            .setImageAcceptedSize(600, 150)
            .build()

        TTAdSdk.getAdManager().createAdNative(context).loadBannerAd(adSlot, object : TTAdNative.BannerAdListener {
            override fun onError(p0: Int, p1: String?) {

            }

            override fun onBannerAdLoad(ad: TTBannerAd?) {
                var view = ad?.bannerView
                if (view != null) {
                    // Container height is set to a quarter of ScreenUtils.getScreenWidth(). The requested 600 x 150
                    // image has the same 4:1 shape.
                    flAdContainer.layoutParams.height = ScreenUtils.getScreenWidth() / 4
                    flAdContainer.removeAllViews()
                    flAdContainer.addView(view)
                }
            }
        })
    }

    /**
     * The page name that the ContentView base class asks for.
     */
    override fun getPageName(): String {
        return "书架模块"
    }
}
