/*
 * Builds the bookshelf page, a view that shows the user's shelf, a top cover image, the weekly
 * reading time and a daily sign-in button. onCreate sets up the grid and then calls loadData,
 * which issues up to four BookApi requests, each updating its own widgets from its subscriber
 * callback. The shelf response is copied into shujiaList, given a trailing placeholder book and
 * handed to ShuJiaAdapter. The raw list is also cached in XsApp, and edit mode is gated on that
 * cache. EventBus is registered in init and unregistered in onDestory, and its events rerun parts
 * of the loading.
 */
package com.ixdatia.browser.page.main.shujia

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BannerResp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.LocalReadTime
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.bean.WeekReadtimelenResp
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.ReadTimeEvent
import com.ixdatia.browser.bean.support.UpdateShuJiaEvent
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.TaskManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.bookshelfedit.BookShelfEditActivity
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.page.readtimeweek.ReadTimeActivity
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.view_shujia_new.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShujiaViewNew(context: Context) : ContentView(context),View.OnClickListener{

    /**
     * Holds the server's books followed by one placeholder, so its last index is always the add
     * tile while it is non-empty. It stays empty until the first successful shelf load, and
     * onError relies on that to decide whether to show the error panel.
     */
    var shujiaList = mutableListOf<Books.Book>()
    /**
     * Assigned only in onCreate. Any loadShelfData success callback that runs before then, for
     * example one started by an UpdateShuJiaEvent, would hit an uninitialized lateinit.
     */
    lateinit var shuJiaAdapter:ShuJiaAdapter
    var readTimeLength: Int = 0
    override fun getPageName(): String {

        return "书架"
    }

    override fun initStatusBar() {
        ImmersionBar.with(context as Activity)
            .reset()
            .navigationBarEnable(false)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Registration happens at construction, before onCreate, so subscribed events can already be
     * delivered. It must stay paired with the unregister in onDestory. All four listeners route to
     * onClick, which tells them apart by view identity.
     */
    init {
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.view_shujia_new,this,true)

        findViewById<TextView>(R.id.tvEditBook).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSearch).setOnClickListener(this)
        findViewById<View>(R.id.vTimeZone).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSign).setOnClickListener(this)

    }


    override fun onCreate() {


        TaskManager.initTip()

        // A pull-to-refresh reloads everything and closes the spinner after a fixed 800 ms,
        // whether or not the requests have finished. onLoad is empty, so the shelf has no paging.
        refreshLayout.setRefreshLoadListener(object :
            RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                loadData()
                refreshLayout.postDelayed({
                    refreshLayout.finish()
                }, 800)
            }

            override fun onLoad() {

            }
        })

        shuJiaAdapter = ShuJiaAdapter()
        // Three-column grid, so a shelf of 5 books plus the add tile fills two rows.
        rvShuJia.layoutManager = GridLayoutManager(context, 3)
        rvShuJia.adapter = shuJiaAdapter
        shuJiaAdapter.setOnItemClickListener { adapter, view, position ->

            // the last item is the "add book" tile, which opens search
            if (position == shujiaList.size - 1) {
                SearchActivity(context as Activity)
            } else {
                // Any other position is a real shelf book and is passed as-is to the reader.
                ReadActivity.start(context as Activity, adapter.getItem(position) as Books.Book)
            }
        }
        loadData()
    }

    /**
     * Weekly read time is only requested for a logged-in user; otherwise the label is reset to
     * "0". The cover, sign state and shelf are requested in either case.
     */
    fun loadData(){

        if (UserManager.isLogin()) {
            getWeekReadTime()
        } else {
            tvReadTime.text = "0"
        }
        getCover()
        getSignSate()
        loadShelfData()
    }

    override fun onShow() {

    }

    override fun onDismiss() {
    }

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * When getSignSate sees the user has already signed in, it detaches tvSign's listener, and
     * from then on the tvSign branch no longer fires.
     */
    override fun onClick(v: View?) {

        when{
            v== llSearch ->{
                SearchActivity(context as Activity)
            }

            v== vTimeZone ->{
                ReadTimeActivity(context as Activity,200)
            }
            v== tvSign ->{
                saveSign()
            }
            v== tvEditBook ->{
                // Edit mode opens only after a successful loadShelfData has cached a list in
                // XsApp.
                if (XsApp.getInstance().getBookList() != null) {
                    BookShelfEditActivity.start(context as Activity)
                }
            }
        }
    }

    /**
     * Requests the banner list with argument 1 and shows the first banner's picture. On a failure
     * code or a thrown error it passes an empty path, so the cover is always set to something.
     */
    fun getCover() {
        BookApi.getInstance().getBannerList(1).subscribe(object : SimpleEasySubscriber<BannerResp>() {
            override fun onSuccess(t: BannerResp?) {
                super.onSuccess(t)
                if (FunUtils.isSuccess(t?.code) && !t?.result!!.isEmpty()) {
                    ImgLoader.loadShuJiaTopCover(
                        sdvCover,
                        t?.result!![0].banner_pic
                    )
                } else {
                    ImgLoader.loadShuJiaTopCover(sdvCover, "")
                }
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                ImgLoader.loadShuJiaTopCover(sdvCover, "")
            }
        })
    }

    /**
     * No onError override, so a failed request leaves the read-time label as it was.
     */
    fun getWeekReadTime() {
        BookApi.getInstance().weekReadTime()
            .subscribe(object : SimpleEasySubscriber<WeekReadtimelenResp>() {
                override fun onSuccess(t: WeekReadtimelenResp?) {
                    super.onSuccess(t)
                    if (FunUtils.isSuccess(t?.code) && t?.result != null) {
                        val localReadTime = LocalReadTime()
                        val now = System.currentTimeMillis()
                        val simpleDateFormat = SimpleDateFormat("yyyy年-MM月dd日")
                        val date = Date(now)
                        localReadTime.date = simpleDateFormat.format(date)
                        // read_time is treated as minutes and stored as milliseconds, so 30
                        // becomes 30 × 60 × 1000 = 1,800,000. It is saved with today's formatted
                        // date, and the label then shows TaskManager.getReadTime() instead of the
                        // raw response value.
                        localReadTime.readtime = t.result?.read_time!!.toLong() * 60 * 1000L
                        PrefsManager.setReadtime(localReadTime)
                        tvReadTime.text = TaskManager.getReadTime().toString()
                    }
                }
            })
    }

    /**
     * A non-success code leaves the button untouched. is_sign == 1 shows tomorrow's reward and
     * removes the click listener. Any other value shows today's reward and keeps the button
     * clickable.
     */
    fun getSignSate() {
        BookApi.getInstance().getSignState()
            .subscribe(object : SimpleEasySubscriber<SignResp>() {
                override fun onSuccess(t: SignResp?) {
                    super.onSuccess(t)
                    if (!FunUtils.isSuccess(t?.code)) {
                        return
                    }
                    if (t?.result?.is_sign == 1) {
                        tvSign.text = "明日签到+" + t.result?.tomorrow_coin + "酷币"
                        tvSign.background = resources.getDrawable(R.drawable.shap_signstate_true)
                        tvSign.setOnClickListener(null)
                    } else {
                        tvSign.text = "签到+" + t?.result?.today_coin + "酷币"
                        tvSign.background = resources.getDrawable(R.drawable.shap_signstate_false)
                    }
                }
            })
    }

    /**
     * Performs the sign-in and then renders the label and background the same way getSignSate
     * does. It does not detach the listener, but it does show the reward dialog built from the
     * result. A failure code shows the server's message as a toast.
     */
    fun saveSign() {
        BookApi.getInstance().getSignIndex()
            .subscribe(object : SimpleEasySubscriber<SignResp>() {
                override fun onSuccess(t: SignResp?) {
                    super.onSuccess(t)
                    if (FunUtils.isSuccess(t?.code)) {

                        if (t?.result?.is_sign == 1) {
                            tvSign.text = "明日签到+" + t.result?.tomorrow_coin + "酷币"
                            tvSign.background = resources.getDrawable(R.drawable.shap_signstate_true)
                        } else {
                            tvSign.text = "签到+" + t?.result?.today_coin + "酷币"
                            tvSign.background = resources.getDrawable(R.drawable.shap_signstate_false)
                        }
                        DialogUtils.showRewardDialog(context as Activity, t?.result, null)
                    } else {
                        ToastUtils.showToast(t?.message)
                    }
                }
            })
    }

    fun loadShelfData() {

        BookApi.getInstance().getShelfList()
            .subscribe(object : SimpleEasySubscriber<Books>() {
                override fun onSuccess(t: Books) {
                    super.onSuccess(t)
                    // Only code 10000 counts as success. Any other code changes nothing and does
                    // not show the error panel.
                    if (t.code == 10000) {
                        shujiaList.clear()
                        shujiaList.addAll(t.result)
                        // trailing empty book is rendered as the "add book" tile
                        shujiaList.add(Books.Book())
                        shuJiaAdapter.replaceData(shujiaList)

                        // The cache receives t.result without the placeholder, unlike shujiaList.
                        XsApp.getInstance().setBookList(t.result)
                        // The placeholder was just appended, so the size is at least 1 and a
                        // successful load always hides the error panel.
                        if (shujiaList.size != 0) {
                            showNetError(false)
                        }
                    }
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    // The error panel appears only when nothing has been loaded yet. A failed
                    // refresh keeps the previously shown shelf.
                    if (shujiaList.size == 0)
                        showNetError(true)
                }

            })
    }

    /**
     * Each call that shows the panel attaches a fresh retry listener that reruns the full
     * loadData. Hiding only changes visibility.
     */
    fun showNetError(show: Boolean) {
        if (show) {
            mNoNetContainer.visibility = View.VISIBLE
            tvTips.text = "数据加载失败，请重试"
            tvbutton.text = "点击刷新"
            tvbutton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    loadData()
                }
            })

        } else mNoNetContainer.visibility = View.GONE

    }


    /**
     * A null corver_path marks the add tile, so this relies on Books.Book() leaving corver_path
     * null. Real books load their image from corver_url and show the recommend badge only when
     * is_recommend == 1.
     */
    class ShuJiaAdapter :
        BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.lt_shu_jia) {

        override fun convert(helper: BaseViewHolder, item: Books.Book) {
            if (item.corver_path == null ) {
                helper.setVisible(R.id.ivAdd, true)
                helper.setVisible(R.id.simpleView, false)
                helper.setText(R.id.tvBookName, "")
                helper.setVisible(R.id.ivRecommend, false)
            } else {
                helper.setVisible(R.id.simpleView, true)
                ImgLoader.loadBookCover(
                    helper.getView(R.id.simpleView),
                    item.corver_url
                )
                helper.setVisible(R.id.ivAdd, false)
                helper.setText(R.id.tvBookName, item.name)
                helper.setVisible(
                    R.id.ivRecommend,
                    item.is_recommend == 1
                )
            }
        }
    }

    /**
     * Reloads only the shelf list, not the cover, sign state or read time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: UpdateShuJiaEvent) {
        loadShelfData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun signIn(event: ReadTimeEvent){
        tvReadTime.text = TaskManager.getReadTime().toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginInOrOutEvent){
        if(event.isLogin){
            loadData()
        }else{
            loadData()
        }
    }
}
