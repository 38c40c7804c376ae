/*
 * Runs the app's main screen: four tab buttons switch one content container between page views
 * that are built on first use, and the activity also starts the startup network requests, measures
 * foreground time and reacts to event-bus messages. A tab click deselects the previous TabView,
 * hides the current page, creates the target page if needed and shows it, so each tab's page is
 * created once and reused until onDestroy destroys it. initViews clicks the home tab, so the first
 * page is built through the same click path as a user tap. Server replies and bus events (tab
 * change, login, feedback flag, push message) feed back into the tabs and dialogs, and the
 * companion object builds the intents that open this activity.
 */
package com.ixdatia.browser.page.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.ConfigResp
import com.ixdatia.browser.bean.FlagResp
import com.ixdatia.browser.bean.ReadRewardResp
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.bean.support.ChangeTabEvent
import com.ixdatia.browser.bean.support.FeedBackFlagEvent
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.PushMsgEvent
import com.ixdatia.browser.bean.support.ShowSnatchDialogEvent
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.upgrade.PromptDialog
import com.ixdatia.browser.page.main.home.HomeView
import com.ixdatia.browser.page.main.mine.MineView
import com.ixdatia.browser.page.main.original.OriginalView
import com.ixdatia.browser.page.main.shujia.ShujiaView
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.main.view.TabView
import com.ixdatia.browser.page.pushprompt.PushPromptActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ActivityCallbackHelper
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * The tab button marked as selected; it is null until the first click, and onClick then skips
     * the deselect step.
     */
    private var currentTabView: TabView? = null
    /**
     * Only onClick assigns this, and getPageName reports the name of whatever page it holds.
     */
    var currentPage: ContentView? = null
        private set
    /**
     * Each page view is made on the first click of its tab and kept for later clicks; onDestroy
     * destroys only those that were made.
     */
    private var homeView: HomeView? = null
    private var shujiaView: ShujiaView? = null
    private var originalView: OriginalView? = null
    private var mineView: MineView? = null
    /**
     * loadConfig's reply sets this to true when no config was saved before or when the new
     * bookshelf_st is greater than the saved one.
     */
    private var isNeedLoadRecommendBooks = false
    /**
     * Start of the current foreground period, set in onCreate and in onForeground; onBackground
     * subtracts it to get the seconds sent by setUseTime.
     */
    private var backTime: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.main_main_page
    }

    /**
     * This is null before any tab is chosen, because currentPage is still null then.
     */
    override fun getPageName(): String? = currentPage?.getPageName()

    override fun initViews() {
        bindTabListeners()
        // performClick runs onClick, which creates and shows HomeView and tracks a home tab click.
        findViewById<TabView>(R.id.mHomeTabView).performClick()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it instead of the intent that
        // first started the activity.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When another activity sits below this one in the task and this start came from a
        // launcher MAIN intent, the activity finishes; finish does not return, so the rest of
        // onCreate, including super.onCreate, still runs.
        if (!isTaskRoot) {
            val intent = getIntent()
            if (intent != null) {
                val action = intent.action
                val isMain = intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                if (Intent.ACTION_MAIN == action && isMain) {
                    finish()
                }
            }
        }
        // The first foreground period starts here; heartbeating is true while the app is in the
        // foreground and false after onBackground.
        backTime = System.currentTimeMillis()
        XsApp.getInstance().heartbeating = true
        //记录app使用时长
        AppUtils.registerAppStatusChangedListener(this, object : Utils.OnAppStatusChangedListener {
            override fun onForeground() {
                backTime = System.currentTimeMillis()
                XsApp.getInstance().heartbeating = true
            }

            override fun onBackground() {
                // Elapsed time is truncated to whole seconds: going to the background 90500 ms
                // after backTime sends 90.
                val useTime = ((System.currentTimeMillis() - backTime) / 1000).toInt()
                XsApp.getInstance().heartbeating = false
                val api = BookApi.getInstance()
                api.setUseTime(useTime).subscribe(SetUseTimeSubscriber())
                if (UserManager.isLogin()) {
                    ResponseChecker.checkCode()
                }
            }
        })
        XsApp.getInstance().trackEvent(UiStrings.MAIN_PAGE_OPEN)
        // The helper check runs only on API levels above 23, with an empty callback.
        if (Build.VERSION.SDK_INT > 23) {
            ActivityCallbackHelper.check(this) {}
        }
        super.onCreate(savedInstanceState)
    }

    internal class FlagStateSubscriber : EmptySubscriber<FlagResp>() {
        // A reply to the user's feedback lights the Mine tab's dot.
        override fun onSuccess(resp: FlagResp?) {
            // A null response or null result posts nothing, so the tab marker keeps its current
            // state.
            resp?.result?.let { AddressSelection.postEvent(FeedBackFlagEvent(it.flag)) }
        }
    }

    override fun initData() {
        // Without a login the user info is fetched first, and loadUserInfo starts initNetworkData
        // when that request ends, whether it succeeded or failed; with a login the data loads at
        // once.
        if (!UserManager.isLogin()) {
            loadUserInfo()
        } else {
            initNetworkData()
        }
        // When the stored lastAct value names ReadActivity and a last book was saved, the reader
        // opens again on top of this screen; with no saved book nothing opens.
        if (SPUtils.getInstance().getString("lastAct") == "ReadActivity") { //如果是从阅读页杀进程的
            val lastBook = AppPrefs.getLastBook()
            if (lastBook != null) {
                ReadActivity.start(this, lastBook)
            }
        }
    }

    //登陆成功后拉取网络数据
    private fun initNetworkData() {
        val decorView = window.decorView
        // The sign-in and upgrade checks wait 60 ms on the decor view's queue, so they run after
        // the current UI work, and the login is checked again at that point.
        decorView.postDelayed({
            if (UserManager.isLogin()) {
                saveSign()
            }
            PromptDialog.UpgradeChecker.check(this, false)
        }, 60L)
        // These four requests start together and finish independently, so their order here says
        // nothing about the order of the replies.
        loadXpathList()
        loadBookshelf()
        refreshHotSearch()
        loadFeedBackFlag()
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTab(event: ChangeTabEvent) {
        // Tab ids other than these four, such as TAB_EXTRA_5 and TAB_EXTRA_6, match no branch and
        // change nothing.
        val curTab = event.tab
        when (curTab) {
            Launcher.TAB_HOME -> {
                // Switching through performClick goes through onClick, so a tab changed by event
                // is tracked as a click and does nothing if that tab is already current.
                findViewById<TabView>(R.id.mHomeTabView).performClick()
            }
            Launcher.TAB_SHUJIA -> {
                findViewById<TabView>(R.id.mShuJiaTabView).performClick()
            }
            Launcher.TAB_MINE -> {
                findViewById<TabView>(R.id.mMineTabView).performClick()
            }
            Launcher.TAB_ORIGINAL -> {
                findViewById<TabView>(R.id.mOriginalTabView).performClick()
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var firstTime: Long = 0

    override fun onDestroy() {
        // Only pages that were created are destroyed, and the app status listener is removed
        // before the base onDestroy runs.
        if (homeView != null) {
            homeView!!.destroy()
        }
        if (shujiaView != null) {
            shujiaView!!.destroy()
        }
        if (originalView != null) {
            originalView!!.destroy()
        }
        if (mineView != null) {
            mineView!!.destroy()
        }
        AppUtils.unregisterAppStatusChangedListener(this)
        super.onDestroy()
    }

    private fun bindTabListeners() {
        findViewById<TabView>(R.id.mHomeTabView).setOnClickListener(this)
        findViewById<TabView>(R.id.mShuJiaTabView).setOnClickListener(this)
        findViewById<TabView>(R.id.mOriginalTabView).setOnClickListener(this)
        findViewById<TabView>(R.id.mMineTabView).setOnClickListener(this)
    }

    /**
     * Each branch repeats the same steps for one tab: nothing happens if that tab is already
     * current; otherwise the old tab is deselected, the old page hidden, the new page created if
     * needed, then shown in mContentContainerView and the click tracked.
     */
    override fun onClick(v: View) {
        if (v == findViewById<TabView>(R.id.mHomeTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mHomeTabView)) {
                if (currentTabView != null) {
                    currentTabView!!.setTabSelected(false)
                }
                currentTabView = findViewById(R.id.mHomeTabView)
                currentTabView!!.setTabSelected(true)
                if (currentPage != null) {
                    currentPage!!.hide()
                }
                // create runs only the first time; later clicks on this tab reuse the same
                // HomeView, and the other three branches handle their pages the same way.
                if (homeView == null) {
                    homeView = HomeView(this)
                    homeView!!.create()
                }
                currentPage = homeView
                currentPage!!.show(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance()
                        .trackEventWithValue(UiStrings.TAB_CLICK, UiStrings.TAB_HOME)
            }
        } else if (v == findViewById<TabView>(R.id.mShuJiaTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mShuJiaTabView)) {
                if (currentTabView != null) {
                    currentTabView!!.setTabSelected(false)
                }
                currentTabView = findViewById(R.id.mShuJiaTabView)
                currentTabView!!.setTabSelected(true)
                if (currentPage != null) {
                    currentPage!!.hide()
                }
                if (shujiaView == null) {
                    shujiaView = ShujiaView(this)
                    shujiaView!!.create()
                }
                currentPage = shujiaView
                currentPage!!.show(findViewById<FrameLayout>(R.id.mContentContainerView))

                XsApp.getInstance()
                        .trackEventWithValue(UiStrings.TAB_CLICK, UiStrings.TAB_SHUJIA)
            }
        } else if (v == findViewById<TabView>(R.id.mOriginalTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mOriginalTabView)) {
                if (currentTabView != null) {
                    currentTabView!!.setTabSelected(false)
                }
                currentTabView = findViewById(R.id.mOriginalTabView)
                currentTabView!!.setTabSelected(true)
                if (currentPage != null) {
                    currentPage!!.hide()
                }
                if (originalView == null) {
                    originalView = OriginalView(this)
                    originalView!!.create()
                }
                currentPage = originalView
                currentPage!!.show(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance()
                        .trackEventWithValue(UiStrings.TAB_CLICK, UiStrings.TAB_ORIGINAL)
            }
        } else if (v == findViewById<TabView>(R.id.mMineTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mMineTabView)) {
                if (currentTabView != null) {
                    currentTabView!!.setTabSelected(false)
                }
                currentTabView = findViewById(R.id.mMineTabView)
                currentTabView!!.setTabSelected(true)
                if (currentPage != null) {
                    currentPage!!.hide()
                }
                if (mineView == null) {
                    mineView = MineView(this)
                    mineView!!.create()
                }
                currentPage = mineView
                currentPage!!.show(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance()
                        .trackEventWithValue(UiStrings.TAB_CLICK, UiStrings.TAB_MINE)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Synchronized
    fun handlePushMessage(event: PushMsgEvent?) {
        // The message is read from AppPrefs, not from the event, so the event only triggers the
        // check and a null event works the same way.
        val msg = AppPrefs.getJpushMsg()
        try {
            if (!TextUtils.isEmpty(msg)) {
                //弹一次后直接清空
                AppPrefs.setJpushMsg("")
                // The cast throws for JSON that is not an object, and a missing type key leaves
                // jsonObject["type"] null so asInt throws; the empty catch ends handling, and the
                // stored message has already been cleared by then.
                val jsonObject = JsonParser().parse(msg) as JsonObject
                val type = jsonObject["type"].asInt
                // Only type 4 with a non-empty desc opens PushPromptActivity, for example
                // {"type":4,"desc":"x"} opens it with "x"; other types are cleared and nothing
                // more happens here.
                if (type == 4) {
                    val desc = jsonObject["desc"].asString
                    if (!TextUtils.isEmpty(desc)) {
                        PushPromptActivity.start(this, desc)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doLoginout(event: LoginInOrOutEvent) {
        if (event.isLogin) {
            val userInfo = UserManager.getUserInfo()
            // Missing user info counts as 0, so the login reward is fetched and shown in the
            // reward dialog only when is_register equals 1, and logouts do nothing here.
            val isRegister = userInfo?.is_register() ?: 0
            if (isRegister == 1) {
                val api = BookApi.getInstance()
                api.getLoginReward().subscribe(object : EmptySubscriber<ReadRewardResp>() {
                    override fun onSuccess(resp: ReadRewardResp) {
                        DialogUtils.showRewardDialog(this@MainActivity, null, resp.result)
                    }
                })
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: FeedBackFlagEvent) {
        // The Mine tab shows the flag posted from FlagStateSubscriber's reply.
        findViewById<TabView>(R.id.mMineTabView).setFlag(event.flag)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: ShowSnatchDialogEvent) {
        DialogUtils.showSnatchDialog(this)
    }

    /**
     * Replaces any pop-up already shown with the inflated layout, then slides the mPopStub
     * container up by its own height over duration ms. The animation is posted because the height
     * is only measured after layout, and a height of 0 would give no movement. The view is
     * returned so the caller can fill it in.
     */
    fun showPopUpView(layoutId: Int, duration: Long): View {
        findViewById<FrameLayout>(R.id.mPopStub).removeAllViews()
        // Inflating with the parent but attachToRoot false gives the view layout params from
        // mPopStub without adding it, so the addView below adds it only once.
        val popView = LayoutInflater.from(this).inflate(layoutId, findViewById<FrameLayout>(R.id.mPopStub), false)
        findViewById<FrameLayout>(R.id.mPopStub).addView(popView)
        findViewById<FrameLayout>(R.id.mPopStub).post {
            val translationY = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.mPopStub), "translationY",
                    0f, -findViewById<FrameLayout>(R.id.mPopStub).height.toFloat()).setDuration(duration)
            translationY.start()
        }
        return popView
    }

    fun hidePopUpView(duration: Long) {
        // With no pop-up shown there is nothing to hide, so no animation starts.
        if (findViewById<FrameLayout>(R.id.mPopStub).childCount == 0) {
            return
        }
        // Runs the show animation in reverse, from minus the height back to 0; the views are
        // removed when it ends or is cancelled, so the container is empty for the next
        // showPopUpView.
        val translationY = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.mPopStub), "translationY",
                -findViewById<FrameLayout>(R.id.mPopStub).height.toFloat(), 0f).setDuration(duration)
        translationY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                findViewById<FrameLayout>(R.id.mPopStub).removeAllViews()
            }

            override fun onAnimationCancel(animation: Animator) {
                findViewById<FrameLayout>(R.id.mPopStub).removeAllViews()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        translationY.start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            // Two back presses within EXIT_TIME let the second one pass to the default handling.
            // Presses at 5000 and 5600 ms: the first shows the toast and stores 5000, the second
            // sees 600, which is not above 1000, so it is not consumed.
            if (secondTime - firstTime > EXIT_TIME) {
                firstTime = secondTime
                ToastUtils.show("再按一次退出")
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun refreshHotSearch() {
        val api = BookApi.getInstance()
        api.getHotWords().subscribe(HotWordsSubscriber())
    }

    fun loadBookshelf() {
        // An empty in-memory shelf is filled from the saved copy so the shelf tab has books before
        // the request returns; a list that already has books is left as it is.
        if (XsApp.getInstance().getBookList().size == 0) {
            val books = AppPrefs.getShujiaBooks()
            if (books != null && books.size > 0) {
                XsApp.getInstance().setBookList(books)
            }
        }
        val api = BookApi.getInstance()
        api.getBookshelf().subscribe(BookshelfSubscriber())
    }

    private fun loadConfig() {
        val api = BookApi.getInstance()
        api.getConfig().subscribe(object : EmptySubscriber<ConfigResp>() {
            override fun onSuccess(configResp: ConfigResp) {
                // The old config is read before the new one is saved so the two bookshelf_st
                // values can be compared, with a missing value counting as 0. For example, saved 5
                // and new 7 set the flag, while new 5 returns early.
                val lastConfig = AppPrefs.getConfig()
                val config = configResp.rows
                AppPrefs.saveConfig(config)
                if (lastConfig != null) {
                    if ((config?.bookshelf_st ?: 0) <= (lastConfig.bookshelf_st ?: 0)) {
                        return
                    }
                }
                isNeedLoadRecommendBooks = true
            }
        })
    }

    fun loadXpathList() {
        // Uses BookApi's search instance rather than getInstance, unlike the other requests here.
        val api = BookApi.getInstanceSearch()
        api.getXpathList().subscribe(XpathSubscriber())
    }

    fun saveSign() {
        val api = BookApi.getInstance()
        api.getSignIndex().subscribe(object : EmptySubscriber<SignResp?>() {
            override fun onSuccess(resp: SignResp?) {
                super.onSuccess(resp)
                // When the code check passes and a result is present, today_status 0 shows the
                // reward dialog with that result and marks today as unsigned, and any other status
                // marks it as signed; a failing code shows the response message as an error toast.
                if (ResponseChecker.checkCode(resp?.code)) {
                    if (resp != null) {
                        val result = resp.result
                        if (result != null) {
                            if (result.today_status == 0) {
                                DialogUtils.showRewardDialog(this@MainActivity, resp.result, null)
                                AddressSelection.onUnsignedToday()
                            } else {
                                AddressSelection.onSignedToday()
                            }
                        }
                    }
                } else {
                    ToastUtils.showError(resp?.message)
                }
            }
        })
    }

    private fun loadUserInfo() {
        val api = BookApi.getInstance()
        api.getUserInfo().subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(resp: UserInfoResp) {
                val userInfo = resp.result
                if (userInfo != null) {
                    UserManager.setUserInfo(userInfo)
                }
            }

            // onFinish runs after both success and failure, so initNetworkData starts even when
            // the user info request fails.
            override fun onFinish(ok: Boolean, obj: UserInfoResp?, e: Throwable?) {
                super.onFinish(ok, obj, e)
                initNetworkData()
            }
        })
    }

    internal class SetUseTimeSubscriber : EmptySubscriber<Any?>()

    /**
     * The companion is named Launcher, which is why onChangeTab refers to the tab ids as
     * Launcher.TAB_HOME and so on.
     */
    companion object Launcher {
        private val PUSH_EXTRAS_KEY = "PUSH_EXTRAS"
        private val EXIT_TIME = 1000L

        /**
         * Tab ids count up from 1: HOME 1, SHUJIA 2, MINE 3, ORIGINAL 4, then the two extras 5 and
         * 6.
         */
        const val TAB_HOME = 1
        const val TAB_SHUJIA = TAB_HOME + 1
        const val TAB_MINE = TAB_SHUJIA + 1
        const val TAB_ORIGINAL = TAB_MINE + 1
        const val TAB_EXTRA_5 = TAB_ORIGINAL + 1
        const val TAB_EXTRA_6 = TAB_EXTRA_5 + 1

        /**
         * A null context builds the intent but starts nothing; the slide-in transition applies
         * only when the context is an Activity.
         */
        fun open(context: Context?) {
            val intent = Intent(context, MainActivity::class.java)
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        fun openWithPushExtras(context: Context?, pushExtras: String?) {
            // NEW_TASK together with CLEAR_TASK clears the whole task and starts a new
            // MainActivity, and the extras string travels under PUSH_EXTRAS_KEY.
            val intent = Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(PUSH_EXTRAS_KEY, pushExtras)
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        fun openForSnatch(context: Context?) {
            // Passes a fixed JSON extra whose type field is 5 through the same path as launch and
            // start.
            val pushExtras = "{\"type\":5}"
            openWithPushExtras(context, pushExtras)
        }

        /** From the splash and the preference picker; also the reader's "back to shelf". */
        fun launch(context: Context?, pushExtras: String?) = openWithPushExtras(context, pushExtras)

        /**
         * Behaves the same as launch: both forward their arguments to openWithPushExtras
         * unchanged.
         */
        fun start(context: Context?, pushExtras: String?) = openWithPushExtras(context, pushExtras)

        /**
         * It sits in the companion so it can be called without an activity instance; the reply
         * reaches the Mine tab through the event that FlagStateSubscriber posts.
         */
        fun loadFeedBackFlag() {
            val api = BookApi.getInstance()
            api.getFlagState().subscribe(FlagStateSubscriber())
        }

        /** The feedback list closed: its replies are read, the Mine tab's dot follows. */
        fun onPageDestroyed() = loadFeedBackFlag()
    }

    /**
     * XpathSubscriber and HotWordsSubscriber add no overrides, so their replies get only
     * EmptySubscriber's handling.
     */
    class XpathSubscriber : EmptySubscriber<Any?>() {}
    internal class HotWordsSubscriber : EmptySubscriber<Any?>()
    internal class BookshelfSubscriber : EmptySubscriber<Any?>() {
        // getBookshelf has put the server shelf into XsApp.bookList: the shelf tab shows it.
        override fun onSuccess(t: Any?) = AddressSelection.refresh()
    }
}
