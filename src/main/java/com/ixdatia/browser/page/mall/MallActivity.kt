/*
 * Shows the coin-exchange mall: a title list drives a goods list, with a rotating banner, an
 * announcement strip, the user's avatar and coin balance around them. Titles, goods and banners
 * are first drawn from AppPrefs caches and then replaced by BookApi responses, which are written
 * back to the cache. Tapping a title updates selectedPosition and selectedId, which getMallList
 * uses to key an in-memory cache and to skip drawing responses for groups no longer selected.
 * EventBus login and coin events re-fetch balance, avatar and announcements, and the balance in
 * myCoin gates the exchange buttons. The companion invoke opens the page, sending logged-out users
 * to login instead.
 */
package com.ixdatia.browser.page.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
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
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BannerResp
import com.ixdatia.browser.bean.GoodsResp
import com.ixdatia.browser.bean.MineResp
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.RefreshCoinEvent
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.exchange.ExchangeActivity
import com.ixdatia.browser.page.exchange.MyExchangeActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.snatch.SnatchAct
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.error
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.view_main_mall.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MallActivity : BaseActivity() {

    /**
     * Row index of the highlighted title; set only by changeState, read by TitleAdapter when
     * binding and used by getMallList as the mapGoods key.
     */
    private var selectedPosition: Int = 0
    /**
     * Group id passed to the latest getMallList call; pull-to-refresh reloads it, and network
     * responses whose id differs from it are not displayed.
     */
    private var selectedId: Int = 0
    /**
     * Coin balance from the last successful getCoin, 0 until then; exchange clicks compare
     * goods.coin against it.
     */
    private var myCoin: Long = 0
    private lateinit var titleAdapter: TitleAdapter

    private lateinit var mallAdapter: MallAdapter
    /**
     * Last banner response with a success code; the banner click listener indexes its result by
     * slide position.
     */
    var bannerResp: BannerResp? = null
    /**
     * Goods responses kept for this activity's lifetime, keyed by title row position rather than
     * group id, so revisiting a row skips the network.
     */
    private var mapGoods: MutableMap<Int, GoodsResp> = linkedMapOf()
    private var bannerList: ArrayList<String> = arrayListOf()
    private var bannerUrlList: ArrayList<String> = arrayListOf()


    override fun getPageName(): String = "兑换商城页面"

    override fun initStatusBar() {
        ImmersionBar.with(this).reset().navigationBarEnable(false).statusBarDarkFont(false).init()
    }

    /**
     * Uses titleAdapter and the views, so it relies on configViews having already created the
     * adapters; it is also re-run from the no-network retry button.
     */
    override fun initDatas() {
        getAnnouncement()
        getMallTitle()
        getBannerList()
        getUserInfo()
        getCoin()
    }

    @Suppress("UNCHECKED_CAST")
    override fun configViews() {
        initStatusBar()
        // Paired with the unregister in onDestroy; the two @Subscribe methods below only receive
        // events while registered.
        EventBus.getDefault().register(this)
        // Placeholder listener that only tracks the tap; setBanner replaces it once a banner
        // response with a success code arrives.
        mBanner.setOnBannerListener(BannerClickListener)
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        mTitleRcView.layoutManager = LinearLayoutManager(this@MallActivity)
        titleAdapter = TitleAdapter()
        titleAdapter.bindToRecyclerView(mTitleRcView)
        titleAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The adapter data is the title list, so position maps directly to the tapped
                // GoodsInfo.
                val list = adapter?.data as List<GoodsResp.GoodsInfo>
                // Order matters: changeState(position, true) moves selectedPosition to the new row
                // before getMallList reads it as the cache key.
                changeState(selectedPosition, false)
                changeState(position, true)
                getMallList(list[position].id)
                XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_MALL, list[position].title)
            }

        })
        mMallRcView.layoutManager = LinearLayoutManager(this@MallActivity)
        mallAdapter = MallAdapter()
        mallAdapter.bindToRecyclerView(mMallRcView)
        val view = LayoutInflater.from(this@MallActivity).inflate(R.layout.view_no_data, null)
        mallAdapter.setEmptyView(view)

        mExchangeTv.setOnClickListener {
            MyExchangeActivity.invoke(this@MallActivity)
            XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_MALL, UiStrings.LABEL_MY_EXCHANGE)
        }

        refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                // Passing true skips the mapGoods shortcut and forces a network request for the
                // current group.
                getMallList(selectedId, true)
                // The spinner is closed after a fixed 600 ms whether or not the request has
                // finished.
                refreshLayout.postDelayed({
                    refreshLayout.finishRefresh()
                }, 600)
            }

            override fun onLoadMore() {
            }
        })
        // The retry listener is attached only when the page opens offline; on retry, a restored
        // connection hides the overlay and reloads everything, otherwise the wireless settings
        // screen is opened.
        if (NetworkUtils.isConnected()) {
            mNoNetContainer.visibility = View.GONE
        } else {
            mNoNetContainer.visibility = View.VISIBLE
            tvbutton.setOnClickListener {
                if (NetworkUtils.isConnected()) {
                    mNoNetContainer.visibility = View.GONE
                    initDatas()
                } else {
                    mNoNetContainer.visibility = View.VISIBLE
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
            }
        }
        XsApp.getInstance().trackEvent(UiStrings.EVENT_MALL_OPEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun getUserInfo() {
        BookApi.getInstance().getUserInfo().subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp) {
                // A null result falls back to a default UserInfo so the avatar load still runs
                // with its default values.
                val userInfo = t.result ?: UserInfoResp.UserInfo()
                ImgLoader.loadAvatar(mHeadImg, userInfo.avatar, true)
            }
        })
    }

    private fun getCoin() {
        BookApi.getInstance().getMineInfo().subscribe(object : EmptySubscriber<MineResp>() {
            override fun onSuccess(t: MineResp) {
                // A failed code leaves myCoin at its previous value and only changes the label to
                // the not-logged-in text.
                if (ResponseChecker.isSuccess(t.code)) {
                    myCoin = t.result?.k_coin ?: 0
                    mCoinTv.text = "我的酷币：" + myCoin
                } else {
                    mCoinTv.text = "未登录"
                }
            }

        })
    }

    private fun getAnnouncement() {
        BookApi.getInstance().getAnnouncement().subscribe(object : EmptySubscriber<GoodsResp>() {
            override fun onSuccess(t: GoodsResp) {
                val views = mutableListOf<View>()
                // Each announcement title becomes one TextView in upView; with none, the strip
                // keeps its current visibility rather than being hidden.
                val len = t.result?.size ?: 0
                for (i in 0 until len) {
                    views.add(createView(t.result?.get(i)?.title.toString()))
                }
                upView.setViews(views)
                if (len > 0) {
                    upLayout.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Login or logout changes both balance and avatar, so both are refetched on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doLoginout(event: LoginInOrOutEvent) {
        getCoin()
        getUserInfo()
    }

    /**
     * Refreshes the balance and the announcement strip on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: RefreshCoinEvent) {
        getCoin()
        getAnnouncement()
    }


    /**
     * Builds one single-line, end-ellipsized announcement row; titles containing the marker get
     * the text before it in blue and after it in red.
     */
    private fun createView(title: String): View {
        val textView = TextView(this@MallActivity)
        textView.text = title
        textView.setTextColor(resources.getColor(R.color._333333))
        textView.textSize = 11f
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END

        if (title.contains("兑换了")) {

            val style = SpannableString(title)
            val blueSpan = ForegroundColorSpan(resources.getColor(R.color.blue))
            val redSpan = ForegroundColorSpan(resources.getColor(R.color.red))

            // Only the first occurrence is used and 3 is the marker's length, so the marker itself
            // keeps the default color. Example: "AB兑换了XYZ" gives startIndex 2, endIndex 5, blue on
            // [0,2) and red on [5,8).
            val startIndex = title.indexOf("兑换了")
            val endIndex = startIndex + 3

            // When the marker starts the title, startIndex is 0 and the blue span covers nothing.
            style.setSpan(blueSpan, 0, startIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(redSpan, endIndex, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            textView.text = style
        }
        return textView
    }

    private fun getMallTitle() {
        //如果有本地记录，则先显示本地记录，再去reqeust接口数据
        val list = AppPrefs.getMallTitle().result
        // Both the cached and the fresh list load result[0]'s goods, but selectedPosition is left
        // as it is, so that list is cached in mapGoods under the currently selected row (0 on
        // first open).
        if (null != list) {
            titleAdapter.replaceData(list)
            if (!list.isEmpty()) {
                getMallList(list[0].id)
            }
        }
        BookApi.getInstance().getMallTitle().subscribe(object : EmptySubscriber<GoodsResp>() {
            override fun onSuccess(t: GoodsResp) {
                AppPrefs.saveMallTitle(t)
                val result = t.result
                if (null != result) {
                    titleAdapter.replaceData(result)
                    if (!result.isEmpty()) {
                        getMallList(result[0].id)
                    }
                }

            }
        })
    }

    private fun setMallList(resp: GoodsResp?) {
        // A null response, null result or empty list all clear the adapter, which then shows the
        // no-data empty view set in configViews; only a non-empty list triggers the load animation
        // and the guide overlay.
        if ((resp?.result?.size ?: 0) > 0) {
            resp?.result?.let {
                mallAdapter.replaceData(it)
                mallAdapter.openLoadAnimation()
                showNewGuide()
            }
        } else {
            mallAdapter.replaceData(emptyList())
        }
    }

    private fun setBanner(banner: BannerResp) {
        // Rebuilt on every call; when the code is not a success, the banner keeps its previous
        // images and click listener.
        bannerList = arrayListOf()
        if (ResponseChecker.isSuccess(banner.code)) {
            val len = banner.result?.size ?: 0
            for (i in 0 until len) {
                // Entries without a banner_pic add no image.
                banner.result?.get(i)?.banner_pic?.let { bannerList.add(it) }
                banner.result?.get(i)?.banner_url?.let { bannerUrlList.add(it) }
            }
            bannerResp = banner
            mBanner.setImageLoader(GlideImageLoader())
            mBanner.setImages(bannerList)
            // Slides advance every 5000 ms.
            mBanner.setDelayTime(5000)
            mBanner.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    //jump_id 为 2 时跳转抢惠券界面
                    val bannerInfo = if (null != bannerResp && null != bannerResp?.result) {
                        bannerResp?.result!![position]
                    } else null
                    // Any other jump_id, or a missing bannerResp result, makes the tap do nothing,
                    // not even the tracking event.
                    val jumpId = bannerInfo?.jump_id
                    if (null != jumpId && jumpId == 2) {
                        // Logged-out users are sent to login instead; the tracking event fires
                        // either way.
                        if (UserManager.isLogin()) {
                            SnatchAct.invoke(this@MallActivity)
                        } else {
                            LoginActivity.invoke(this@MallActivity)
                        }
                        XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_BANNER, UiStrings.LABEL_SNATCH)
                    }

                }

            })
            mBanner.start()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_main_mall
    }

    private fun getBannerList() {
        //如果有本地记录加载本地的记录
        val localBanner = AppPrefs.getMallBanner(0)
        // setBanner draws the cached copy only if its code is a success. The network response is
        // drawn before being saved, and it is saved even when its code is not a success.
        setBanner(localBanner)

        BookApi.getInstance().getBannerList(0).subscribe(object : EmptySubscriber<BannerResp>() {
            override fun onSuccess(t: BannerResp) {
                setBanner(t)
                AppPrefs.saveMallBanner(t, 0)
            }

        })
    }

    private fun showNewGuide() {
        //显示引导图层
        try {

            // The 200 ms delay lets the RecyclerView lay out the new data; findViewByPosition(1)
            // targets the second goods row and returns null when that row is not laid out, in
            // which case no guide is shown.
            Handler().postDelayed({
                val view = mMallRcView.layoutManager!!.findViewByPosition(1)
                // isFinishing stops the overlay from being shown on an activity closing during the
                // delay.
                if (null != view && !isFinishing) {
                    NewbieGuide.with(this@MallActivity)
                            .setLabel("mallView")
                            .addGuidePage(GuidePage.newInstance()
                                    .addHighLight(view) //设置高亮的目标控件
                                    .setLayoutRes(R.layout.guide_mallview))
                            .show()
                }
            }, 200)
        } catch (e: Exception) {
            e.message.error()
        }

    }

    private fun getMallList(id: Int, isRefresh: Boolean = false) {
        // The cached list for this group id is drawn first, so the page is filled while any
        // request runs.
        val cacheResp = AppPrefs.getMallList(id)
        setMallList(cacheResp)
        selectedId = id
        //当该页面之前被请求过时则直接复用
        if (mapGoods.containsKey(selectedPosition) && !isRefresh) {
            val resp = mapGoods[selectedPosition]
            resp?.let {
                setMallList(resp)
                mMallRcView.scrollToPosition(0)
            }
            return
        }
        val params = hashMapOf<String, String>()
        params["group_id"] = id.toString()
        // Captured now so a late response is stored under the row that requested it, not the row
        // selected when it arrives.
        val position = selectedPosition
        BookApi.getInstance().getMallList(params).subscribe(object : EmptySubscriber<GoodsResp>() {
            override fun onSuccess(t: GoodsResp) {
                mapGoods[position] = t
                AppPrefs.saveMallList(t, id)
                // Responses are always cached, but drawn only if the user has not switched groups
                // meanwhile. Example: tapping group 5 then group 7 before 5 returns stores 5's
                // list but leaves 7's on screen.
                if (id == selectedId) {
                    setMallList(t)
                    mMallRcView.scrollToPosition(0)
                }
            }
        })


    }

    /**
     * Recolors the tag and title views of one title row; selecting also records selectedPosition.
     * If the row's views cannot be fetched or cast, the exception is swallowed and
     * selectedPosition stays unchanged.
     */
    private fun changeState(position: Int, isSelect: Boolean) {
        try {
            val tagView = titleAdapter.getViewByPosition(position, R.id.titleTag) as TextView
            val titleView = titleAdapter.getViewByPosition(position, R.id.tvContext) as TextView
            if (isSelect) {
                tagView?.setBackgroundResource(R.color.blue)
                titleView?.setTextColor(resources.getColor(R.color.blue))
                selectedPosition = position
            } else {
                tagView?.setBackgroundResource(R.color.transparent)
                titleView?.setTextColor(resources.getColor(R.color._333333))
            }
        } catch (e: Exception) {
        }

    }

    inner class TitleAdapter : BaseQuickAdapter<GoodsResp.GoodsInfo, BaseViewHolder>(R.layout.item_mall_title) {

        /**
         * Bind-time highlighting keeps recycled or newly shown rows consistent with
         * selectedPosition, since changeState only touches views that exist at that moment.
         */
        override fun convert(helper: BaseViewHolder, item: GoodsResp.GoodsInfo) {
            val position = helper.layoutPosition
            helper.setText(R.id.tvContext, item.title)
            val tvContext = helper.getView<TextView>(R.id.tvContext)
            val titleTag = helper.getView<TextView>(R.id.titleTag)
            if (position == selectedPosition) {
                tvContext.setTextColor(resources.getColor(R.color.blue))
                titleTag.setBackgroundResource(R.color.blue)
            } else {
                tvContext.setTextColor(resources.getColor(R.color._333333))
                titleTag.setBackgroundResource(R.color.transparent)
            }
        }
    }

    inner class MallAdapter : BaseQuickAdapter<GoodsResp.GoodsInfo, BaseViewHolder>(R.layout.item_mall) {
        override fun convert(helper: BaseViewHolder, goods: GoodsResp.GoodsInfo) {
            helper.setText(R.id.mTitle, goods.title)
                    .setText(R.id.mTags, goods.tages)
                    .setText(R.id.mCoinView, goods.coin.toString())
                    .setText(R.id.mMoneyTv, "¥" + goods.price)

            val cover = helper.getView<SimpleDraweeView>(R.id.mCover)
            ImgLoader.loadGoodsCover(cover, goods.image_url)

            helper.getView<RelativeLayout>(R.id.mExchange).setOnClickListener {
                // Checks run in order: UserManager.isPhone() false opens LoginActivity, then the
                // price is checked against the cached myCoin, then group_id chooses the flow.
                // Example: coin 500 with myCoin 300 shows the insufficient-coins toast.
                if (!UserManager.isPhone()) {
                    val intent = Intent(this@MallActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else if (goods.coin > myCoin) {
                    ToastUtils.showShort("酷币不足")
                } else {
                    val groupId = goods.group_id
                    // group_id 1 exchanges through a dialog on this page; any other or null group
                    // opens ExchangeActivity.
                    if (null != groupId && groupId == 1) {//弹框
                        DialogUtils.showExchangeDialog(this@MallActivity, goods)
                    } else {
                        ExchangeActivity.invoke(this@MallActivity, goods)
                    }
                }
            }


        }

    }

    /**
     * Banner image loader: creates a SimpleDraweeView with a placeholder and loads each path into
     * it by URI.
     */
    inner class GlideImageLoader : ImageLoader() {

        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // Paths are the banner_pic strings collected in setBanner, so the cast to String holds
            // for those images.
            val uri = Uri.parse(path as String)
            imageView.setImageURI(uri)
        }

        override fun createImageView(context: Context?): ImageView {
            val simpleDraweeView = SimpleDraweeView(context)
            simpleDraweeView.hierarchy?.setPlaceholderImage(R.drawable.bg_banner_normal)
            return simpleDraweeView
        }
    }

    companion object Factory {
        /**
         * Logged-out callers are sent to LoginActivity instead of the mall; both branches use the
         * same slide-in transition.
         */
        operator fun invoke(context: Activity) {
            if (!UserManager.isLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            } else {

                context.startActivity(Intent(context, MallActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

}
