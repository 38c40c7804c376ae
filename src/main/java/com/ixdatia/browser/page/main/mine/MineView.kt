/*
 * Shows the user's "mine" page inside a ContentView host: profile header, book coin and ticket
 * balances, and a menu of entries. onCreate inflates the layout, sends taps on most widgets to the
 * one onClick, registers with the default EventBus and paints the current login state. onDestory
 * unregisters. Login and logout events repaint the header and, when logged in, fetch the account
 * through BookApi into myAcc, whose ticket count is later handed to the ticket page. Task events
 * toggle the tip on the sign entry, and most menu entries send a logged-out user to the login page
 * instead.
 */
package com.ixdatia.browser.page.main.mine

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AccountResp
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.TaskEvent
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.history.HistoryActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.myaccount.AccountActivity
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.page.personalinfo.PersonalInfoActivity
import com.ixdatia.browser.page.settings.SettingsActivity
import com.ixdatia.browser.page.settings.SettingsItemView
import com.ixdatia.browser.page.task.TaskCenterActivity
import com.ixdatia.browser.page.ticket.TicketActivity
import com.ixdatia.browser.page.userPrefs.UserPrefsActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MineView : ContentView, View.OnClickListener {

    /**
     * Last account rows from a successful fetch. It stays null until then, and the logged-out
     * branch of doLoginout leaves it unchanged.
     */
    var myAcc: AccountResp.Account? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    /**
     * Every constructor ends here, and only the context reaches super; attrs and defStyleAttr are
     * not forwarded.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context) {
    }

    override fun getPageName(): String {
        return "我的"
    }

    override fun initStatusBar() {
        // The context is cast to Activity, so this view must be built with an Activity context or
        // the cast throws.
        ImmersionBar.with(context as Activity).reset()
                .navigationBarEnable(false)
                .statusBarColorTransform(R.color.colorPrimary)
                .statusBarDarkFont(true)
                .init()
    }

    override fun onCreate() {
        // attachToRoot is true, so the layout's children become children of this view. Every
        // findViewById in the class depends on this inflate having run first.
        LayoutInflater.from(context).inflate(R.layout.main_left_drawer, this, true)
        // Setting a listener makes the container clickable, so it takes taps itself even though
        // the body does nothing.
        findViewById<LinearLayout>(R.id.mConL).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.clUserInfo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mMyacountCl).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mSignSv).setOnClickListener(this)

        findViewById<SettingsItemView>(R.id.mUserPrefsSv).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mReadSv).setOnClickListener(this)
        findViewById<CheckBox>(R.id.nightRBtn).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.settingsBtTv).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.contactServer).setOnClickListener(this)
        findViewById<TextView>(R.id.mRechargeTv).setOnClickListener(this)

        //加入点击
        findViewById<LinearLayout>(R.id.bookCionsLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bookSticksLl).setOnClickListener(this)
        // Paired with unregister in onDestory. EventBus rejects registering the same subscriber
        // twice, so onCreate must run once per instance.
        EventBus.getDefault().register(this)
        // The checkbox starts from the stored preference. Its clicks are handled in onClick, not
        // by its own checked state.
        findViewById<CheckBox>(R.id.nightRBtn).isChecked = PrefsManager.isNightModel()
        initAccDatas()
        // When logged in, doLoginout calls initAccDatas again, so two account requests are made at
        // creation.
        doLoginout(LoginInOrOutEvent(UserManager.isLogin()))
    }

    override fun onShow() {}

    override fun onDismiss() {}

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }


    /**
     * Called by EventBus on the main thread and also directly from onCreate. When logged in, the
     * name falls back to "书友" plus the uid if the stored name is empty; for example, an empty name
     * and uid 123 gives "书友123".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doLoginout(event: LoginInOrOutEvent) {
        if (event.isLogin) {
            findViewById<SimpleDraweeView>(R.id.mUserIconIv)?.setImageURI(Uri.parse(UserManager.getUserInfo().avatar))
            findViewById<TextView>(R.id.mLoginBtn)?.visibility = GONE
            findViewById<TextView>(R.id.mLoginHitTv)?.text = if (PrefsManager.getUserName().length > 0)
                PrefsManager.getUserName() else "书友" + PrefsManager.getUserUid()
            findViewById<TextView>(R.id.mLoginIDTv)?.text = "ID:  ${PrefsManager.getUserUid()}"
            findViewById<TextView>(R.id.mLoginIDTv)?.visibility = VISIBLE
            initAccDatas()
        } else {
            findViewById<SimpleDraweeView>(R.id.mUserIconIv)?.setImageResource(R.drawable.unlogin_user_icon)
            findViewById<TextView>(R.id.mLoginBtn)?.visibility = VISIBLE
            findViewById<TextView>(R.id.mLoginIDTv)?.visibility = GONE
            // The sign tip is forced visible on logout; only taskState hides it again.
            findViewById<SettingsItemView>(R.id.mSignSv).setviewTipVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.mLoginHitTv)?.text = "登陆后可同步书架"
            findViewById<TextView>(R.id.mBookCionNumTv).text = "0"
            findViewById<TextView>(R.id.mBookSticksNumTv).text = "0"

        }
    }

    /**
     * The tip is hidden only when taskstate and signstate are both 1. For example, taskstate 1
     * with signstate 0 keeps it visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskState(event: TaskEvent) {
        if (event?.taskstate == 1 && event?.signstate == 1) {  //签到开启 并且今日已签到
            findViewById<SettingsItemView>(R.id.mSignSv).setviewTipVisibility(View.GONE)
        } else {
            findViewById<SettingsItemView>(R.id.mSignSv).setviewTipVisibility(View.VISIBLE)
        }
    }


    /**
     * Does nothing when logged out. A null response or null rows leaves myAcc and both counters
     * unchanged.
     */
    fun initAccDatas() {
        if (UserManager.isLogin()) {
            BookApi.getInstance().acc.subscribe(object : SimpleEasySubscriber<AccountResp>() {
                override fun onSuccess(resp: AccountResp?) {
                    resp?.let {
                        it.rows?.let {
                            myAcc = it
                            findViewById<TextView>(R.id.mBookCionNumTv).text = it.bookcoins
                            findViewById<TextView>(R.id.mBookSticksNumTv).text = it.booktickets
                        }
                    }
                }
            })
        }
    }

    /**
     * The when branches compare v against a fresh lookup of each view, and the first match wins. A
     * view with no branch does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            // The clUserInfo, mRechargeTv, bookCionsLl, bookSticksLl, mMyacountCl, mSignSv,
            // mUserPrefsSv and mReadSv branches all open the login page for a logged-out user
            // instead of their target.
            findViewById<RelativeLayout>(R.id.clUserInfo) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    PersonalInfoActivity.S(context as Activity)
                }
            }
            findViewById<TextView>(R.id.mRechargeTv) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    RechargeActivity.S(context as Activity)
                }
            }
            findViewById<LinearLayout>(R.id.bookCionsLl) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    AccountActivity.S(context as Activity)
                }
            }

            findViewById<LinearLayout>(R.id.bookSticksLl) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    // Passes myAcc?.booktickets, which is null if no account fetch has succeeded
                    // yet.
                    TicketActivity.S(context as Activity, myAcc?.booktickets)
                }
            }


            // Opens the same page as the bookCionsLl branch.
            findViewById<RelativeLayout>(R.id.mMyacountCl) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    AccountActivity.S(context as Activity)
                }
            }
            findViewById<SettingsItemView>(R.id.mSignSv) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    TaskCenterActivity.S(context as Activity)
                }
            }
            findViewById<SettingsItemView>(R.id.mUserPrefsSv) -> {

                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    UserPrefsActivity.S(context as Activity,false)
                }
            }
            findViewById<SettingsItemView>(R.id.mReadSv) -> {
                if (UserManager.isLogin().not()) {
                    LoginActivity.S(context as Activity)
                } else {
                    HistoryActivity.S(context as Activity)
                }
            }


            // The settings and contact branches open without any login check.
            findViewById<SettingsItemView>(R.id.settingsBtTv) -> {
                SettingsActivity.invoke(context as Activity)
            }
            findViewById<SettingsItemView>(R.id.contactServer) -> {
                ServerDialog(context as BaseActivity).show()
            }

            // The new state comes from the stored preference, not from the checkbox's isChecked,
            // and the flipped value goes to XsApp.
            findViewById<CheckBox>(R.id.nightRBtn) -> {
                var isNight = PrefsManager.isNightModel()
                XsApp.updateNightModel(!isNight)
            }
        }
    }

    fun setCacheSize() {
        // In RxJava 1, just(null) emits a single null item. The map then reads booksCache on the
        // io scheduler, and the result is delivered on the main thread to onSuccess.
        Observable.just(null)
                .observeOn(Schedulers.io()).map { CacheManager.getInstance().booksCache }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleEasySubscriber<String>() {
                    public override fun onSuccess(s: String) {

                    }
                })
    }

    /**
     * Only calls super. The EventBus unregistration happens in onDestory, not here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }


}
