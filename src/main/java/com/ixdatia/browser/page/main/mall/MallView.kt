/*
 * Builds the mall page: a banner, a scrolling notice strip, a category list on one side and the
 * goods for the chosen category on the other, plus the user's avatar and coin balance. initData
 * starts separate requests for notices, categories, banners, user info and coins, and each one
 * updates its own widgets when it answers. Tapping a category recolors the old and new rows
 * through changeState, which sets selPosition, and then getMallList loads or reuses that
 * category's goods, cached by row position in mapGoods. The goods adapter checks taps against
 * myCoin, which getCoin keeps current on show and on login, logout and coin events. EventBus is
 * registered in initView and unregistered in onDestory.
 */
package com.ixdatia.browser.page.main.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BannerResp
import com.ixdatia.browser.bean.GoodsResp
import com.ixdatia.browser.bean.MineResp
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.RefreshCoinEvent
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.exchange.ExchangeActivity
import com.ixdatia.browser.page.exchange.MyExchangeActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.MLog
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.view_main_mall.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MallView(context: Context) : ContentView(context) {
    /**
     * Row index of the highlighted category; it is also the cache key in mapGoods and is read by
     * TitleAdapter when rows are bound.
     */
    private var selPosition = 0
    /**
     * Group id last passed to getMallList; pull-to-refresh reloads this id.
     */
    var selID = 0
    /**
     * Goods responses keyed by category row position, so going back to a category can skip the
     * network unless a refresh forces a reload.
     */
    private var mapGoods = mutableMapOf<Int, GoodsResp>()
    private lateinit var titleAdapter: TitleAdapter
    private lateinit var mallAdapter: MallAdapter
    private var bannerList = ArrayList<String>()
    private var bannerUrlList = ArrayList<String>()
    /**
     * Balance from the last successful getCoin call; MallAdapter compares each item's cost against
     * it before an exchange.
     */
    var myCoin = 0L
    override fun initStatusBar() {
        ImmersionBar.with(context as Activity)
            .reset()
            .navigationBarEnable(false)
            .statusBarDarkFont(false)
            .init()
    }

    override fun getPageName(): String = "商城"

    override fun onCreate() {
        // The layout is attached to this view, so the synthetic widget references used by initView
        // only work after this inflate.
        LayoutInflater.from(context).inflate(R.layout.view_main_mall, this, true)
        initView()
    }

    override fun onDestory() {
        // Pairs with the register call in initView, so the @Subscribe handlers below stop getting
        // events once the page is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onShow() {
        // Refreshes the balance each time the page is shown, so the coin check in MallAdapter uses
        // a current value.
        getCoin()
    }

    override fun onDismiss() {

    }

    private fun initView() {
        EventBus.getDefault().register(this)
        mBanner.apply {
            setOnBannerListener {
                XsApp.getInstance()
                    .statisticsClick(Statistics.MALL, Statistics.MALL_BANNER)
            }
        }
        mTitleRcView.apply {
            layoutManager = LinearLayoutManager(context)
        }
        titleAdapter = TitleAdapter()
        titleAdapter.bindToRecyclerView(mTitleRcView)
        // The old row is cleared before the new one is highlighted, because changeState(true)
        // overwrites selPosition; getMallList then caches the result under the new position.
        titleAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val titleList = adapter.data as List<GoodsResp.GoodsInfo>
            changeState(selPosition, false)
            changeState(position, true)
            getMallList(titleList[position].id)
            XsApp.getInstance()
                .statisticsClick(Statistics.MALL, titleList[position].title)
        }
        mMallRcView.apply {
            layoutManager = LinearLayoutManager(context)
        }
        mallAdapter = MallAdapter()
        mallAdapter.bindToRecyclerView(mMallRcView)
        val emptyView = LayoutInflater.from(context).inflate(R.layout.view_no_data, null)
        mallAdapter.emptyView = emptyView
        mExchangeTv.setOnClickListener {
            MyExchangeActivity.invoke(context as Activity)
            XsApp.getInstance()
                .statisticsClick(Statistics.MALL, Statistics.MALL_CONVERT)
        }
        initData()
        refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                // The true flag skips the mapGoods cache. The spinner is closed after a fixed 600
                // ms whether or not the request has answered.
                getMallList(selID, true)
                refreshLayout.postDelayed({ refreshLayout.finish() }, 600)
            }

            override fun onLoad() {
            }

        })
        // Connectivity is checked only here. With no network, the retry button checks again and
        // either reloads everything or opens the system wireless settings.
        if (NetworkUtils.isConnected())
            mNoNetContainer.visibility = View.GONE
        else {
            mNoNetContainer.visibility = View.VISIBLE
            tvbutton.setOnClickListener {
                if (NetworkUtils.isConnected()) {
                    mNoNetContainer.visibility = View.GONE
                    initData()
                } else {
                    mNoNetContainer.visibility = View.VISIBLE
                    context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
            }
        }
    }

    private fun initData() {
        getAnnouncement()
        getMallTitle()
        getBannerList()
        getUserInfo()
        getCoin()
    }

    private fun getUserInfo() {
        BookApi.getInstance().userInfo
            .subscribe(object : SimpleEasySubscriber<UserInfoResp>() {
                override fun onSuccess(t: UserInfoResp) {
                    // A non-null result is passed to UserManager.userLogin. A null result falls
                    // back to a default UserInfo so the avatar load still runs.
                    val userinfo = t.result?.also {
                        UserManager.userLogin(it)
                    } ?: UserInfoResp.UserInfo()
                    ImgLoader.loadAvatar(mHeadImg, userinfo.avatar, true)
                }
            })
    }

    private fun getCoin() {
        BookApi.getInstance().mineInfo.subscribe(object : SimpleEasySubscriber<MineResp>() {
            override fun onSuccess(mine: MineResp) {
                // Any code that FunUtils.isSuccess rejects is shown as the logged-out label, and
                // myCoin keeps its old value.
                if (FunUtils.isSuccess(mine.code)) {
                    myCoin = mine.result?.k_coin ?: 0
                    mCoinTv.text = "我的酷币：$myCoin"
                } else {
                    mCoinTv.text = "未登录"
                }
            }
        })
    }

    private fun getAnnouncement() {
        BookApi.getInstance().announcement.subscribe(object : SimpleEasySubscriber<GoodsResp>() {
            override fun onSuccess(t: GoodsResp) {
                val views = ArrayList<View>()
                val size = t.result?.size ?: 0
                for (i in 0 until size) {
                    // One single-line TextView per server entry. Because of the nullable chain, a
                    // missing title goes through Kotlin's nullable toString.
                    views.add(createView(t.result?.get(i)?.title.toString()))
                }
                upView.setViews(views)
                // An empty or missing result first clears the strip with an empty list, then fills
                // it from the fixed local entries in arrayTittle.
                if (size == 0) {
                    getLocalAnnouncement()
                }

            }
        })
    }

    /**
     * Fallback notice lines for getLocalAnnouncement. Each one contains the marker text that
     * createView splits on to color it.
     */
    var arrayTittle = arrayOf(
        "恭喜 138*****043 兑换了 手机话费10元",
        "恭喜 139*****248 兑换了 腾讯视频 1个月会员",
        "恭喜 188*****605 兑换了 手机话费50元",
        "恭喜 186*****489 兑换了 爱奇艺视频1个月会员",
        "恭喜 177*****159 兑换了 京东100元购物卡")

    private fun getLocalAnnouncement() {
        val views = ArrayList<View>()
        val size = arrayTittle.size
        for (i in 0 until size) {
            views.add(createView(arrayTittle[i]))
        }
        upView.setViews(views)
    }

    /**
     * When the marker text is present, the part before it is blue, the part after it is red, and
     * the three marker characters keep the default color. For "ab兑换了cd", the index is 2, so blue
     * covers 0..2 and red covers 5..7.
     */
    private fun createView(title: String): View {
        val view = TextView(context)
        view.text = title
        view.setTextColor(resources.getColor(R.color._333333))
        view.textSize = 11f
        view.setSingleLine()
        view.ellipsize = TextUtils.TruncateAt.END
        if (title.contains("兑换了")) {
            val spannableString = SpannableString(title)
            val colorSpan1 = ForegroundColorSpan(resources.getColor(R.color.blue))
            val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.red))
            val nameLength = title.indexOf("兑换了")
            spannableString.setSpan(
                colorSpan1,
                0,
                nameLength,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                colorSpan2,
                nameLength + 3,
                title.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            view.text = spannableString
        }
        return view
    }

    // method to start banner
    private fun getBannerList() {
        BookApi.getInstance().getBannerList(0)
            .subscribe(object : SimpleEasySubscriber<BannerResp>() {
                override fun onSuccess(banner: BannerResp) {
                    // Pictures and links go into lists that are never cleared, so each successful
                    // call adds to what is already there. Only the picture list is given to the
                    // banner, which turns every 5000 ms.
                    if (FunUtils.isSuccess(banner.code)) {

                        val i = banner.result?.size ?: 0
                        for (i in 0 until i) {
                            banner.result?.get(i)?.banner_pic?.let { bannerList.add(it) }
                            banner.result?.get(i)?.banner_url?.let { bannerUrlList.add(it) }
                        }
                        mBanner.setImageLoader(GlideImageLoader())

                        mBanner.setImages(bannerList)
                        mBanner.setDelayTime(5000)
                        mBanner.start()
                    }
                }
            })
    }

    private fun getMallTitle() {
        BookApi.getInstance().mallTitle.subscribe(object : SimpleEasySubscriber<GoodsResp>() {
            override fun onSuccess(t: GoodsResp) {
                t.result?.let {
                    // Replaces the category rows and loads goods for the first row. At that point
                    // selPosition is still 0, so those goods are cached under key 0.
                    titleAdapter.replaceData(it)
                    if (it.isNotEmpty())
                        getMallList(it[0].id)
                }
            }
        })
    }

    fun getMallList(id: Int, isRefresh: Boolean = false) {
        selID = id
        // Cache hit: a category already loaded at this position is redrawn without a request,
        // unless isRefresh is set.
        if (mapGoods.containsKey(selPosition) && !isRefresh) {
            mapGoods[selPosition]?.let {
                setMallList(it)
            }
            return
        }
        val params = HashMap<String, String>()
        params["group_id"] = id.toString()
        // Captured so a late answer is stored under the row that asked for it. For example, if row
        // 2 is tapped and then row 3 before row 2's response arrives, row 2's goods are cached but
        // not drawn.
        val position = selPosition
        BookApi.getInstance().getMallList(params)
            .subscribe(object : SimpleEasySubscriber<GoodsResp>() {
                override fun onSuccess(goods: GoodsResp) {
                    mapGoods[position] = goods
                    if (position == selPosition)
                        setMallList(goods)
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    // On failure the goods list is cleared, which shows the no-data empty view.
                    mallAdapter.replaceData(emptyList())
                }
            })
    }

    private fun setMallList(goods: GoodsResp) {
        // A null or empty result clears the list. Only a non-empty list plays the load animation
        // and may show the first-use guide.
        if ((goods.result?.size ?: 0) > 0) {
            goods.result?.let {
                mallAdapter.replaceData(it)
                mallAdapter.openLoadAnimation()
                showNewGuide()
            }
        } else {
            mallAdapter.replaceData(emptyList())
        }
    }

    fun showNewGuide() {

        try {
            // Waits 200 ms so the RecyclerView has laid out its rows before the second row,
            // position 1, is looked up. If that row is not there or this view has no parent, no
            // guide is shown.
            postDelayed({
                val highView = mMallRcView.layoutManager.findViewByPosition(1)
                if (highView != null && parent != null) {
                    NewbieGuide.with(context as Activity)
                        .setLabel("mallView") //引导层标示，用于区分多个引导层
                        .addGuidePage(
                            GuidePage.newInstance()
                                .addHighLight(highView)
                                .setLayoutRes(R.layout.guide_mallview)//自定义的提示layout
                        )
                        .show()
                }
            }, 200)
        } catch (e: Exception) {
            MLog.e(e.message)
        }
    }

    private fun changeState(position: Int, sel: Boolean) {
        try {
            // getViewByPosition looks up the row's views. Any exception in this block, including a
            // failed cast, is ignored, and the later assignment to selPosition is then skipped.
            val tagTv = titleAdapter.getViewByPosition(position, R.id.titleTag) as TextView
            val titleTv = titleAdapter.getViewByPosition(position, R.id.titleTv) as TextView
            if (sel) {
                tagTv.setBackgroundResource(R.color.blue)
                titleTv.setTextColor(resources.getColor(R.color.blue))
                selPosition = position
            } else {
                tagTv.setBackgroundResource(R.color.transparent)
                titleTv.setTextColor(resources.getColor(R.color._333333))
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * A login or logout changes both the balance and the avatar, so both are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doLoginout(
        event: LoginInOrOutEvent
    ) {
        getCoin()
        getUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: RefreshCoinEvent) {
        getCoin()
        getAnnouncement()
    }

    inner class TitleAdapter : BaseQuickAdapter<GoodsResp.GoodsInfo, BaseViewHolder>(R.layout.item_mall_title) {
        override fun convert(helper: BaseViewHolder, item: GoodsResp.GoodsInfo) {
            // The row's colors are set from selPosition on every bind, so a recycled row never
            // keeps a highlight from another position.
            val position = helper.layoutPosition
            helper.setText(R.id.titleTv, item.title)
            val titleTv = helper.getView<TextView>(R.id.titleTv)
            val titleTag = helper.getView<TextView>(R.id.titleTag)
            if (position == selPosition) {
                titleTv.setTextColor(resources.getColor(R.color.blue))
                titleTag.setBackgroundResource(R.color.blue)
            } else {
                titleTv.setTextColor(resources.getColor(R.color._333333))
                titleTag.setBackgroundResource(R.color.transparent)
            }
        }
    }

    /**
     * Binds the title, tags, coin cost, price and cover of each goods row, and handles the
     * exchange button.
     */
    inner class MallAdapter : BaseQuickAdapter<GoodsResp.GoodsInfo, BaseViewHolder>(R.layout.item_mall) {
        override fun convert(helper: BaseViewHolder, goods: GoodsResp.GoodsInfo) {
            helper.setText(R.id.mTitle, goods.title)
                .setText(R.id.mTags, goods.tages)
                .setText(R.id.mCoinView, goods.coin.toString())
                .setText(R.id.mMoneyTv, "¥" + goods.price)
            val mImg = helper.getView<SimpleDraweeView>(R.id.mCover)
            ImgLoader.loadGoodsCover(mImg, goods.image_url)
            val mExchange = helper.getView<RelativeLayout>(R.id.mExchange)
            mExchange.setOnClickListener {
                // The order of checks: a user who fails UserManager.isPhone is sent to login; a
                // cost above myCoin shows a toast (cost 500 with a balance of 300 stops here);
                // otherwise group_id 1 opens a dialog and any other group opens ExchangeActivity.
                if (!UserManager.isPhone()) {
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivity(intent)
                } else
                    if (goods.coin > myCoin) {
                        ToastUtils.showShort("酷币不足")
                        return@setOnClickListener
                    } else when (goods.group_id) {
                        1 -> DialogUtils.showExchangeDialog(context as Activity, goods)
                        else -> ExchangeActivity.invoke(context as Activity, goods)
                    }

            }
        }
    }

    inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // Banner paths are expected to be strings from bannerList; the cast throws for any
            // other type.
            val uri = Uri.parse(path as String)
            imageView.setImageURI(uri)
        }

        override fun createImageView(context: Context?): ImageView {
            // The banner creates its image views through this method, so each page is a
            // SimpleDraweeView that shows the placeholder until setImageURI has loaded.
            val simpleDraweeView = SimpleDraweeView(context)
            val hierarchy = simpleDraweeView.hierarchy
            hierarchy?.setPlaceholderImage(R.drawable.bg_banner_normal)
            return simpleDraweeView
        }
    }
}
