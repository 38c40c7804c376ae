/*
 * Startup splash screen that decides, from saved preferences and a server ad config, whether to
 * show a third-party splash ad or a short progress countdown, then routes to the main page or the
 * preference setup page. initDatas either counts down at once or fetches ad info through
 * FetchAdSubscriber, which stores the ad list, picks a splash source via chooseAdSource and
 * preloads other ads. The countdown and the ad dismiss, skip and error callbacks all end in
 * jump2Main, which can also import and open a text file passed in by the launching intent.
 */
package com.ixdatia.browser.page.splash

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.annotation.MainThread
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AdInfoResp
import com.ixdatia.browser.manager.AdManager
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.bean.DocBean
import com.ixdatia.browser.db.ShuJiaDao
import com.ixdatia.browser.utils.TransBookAction
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import com.ixdatia.browser.page.userPrefs.UserPrefsActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.StatusBarCallbacks
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class SplashActivity : BaseActivity() {
    /**
     * Progress view driven by countDown; it is separate from the R.id.skipView TextView that the
     * ad paths use.
     */
    private var skipView: SkipView? = null
    /**
     * Set by tapping skipView and read on each countDown tick to stop early.
     */
    private var skipFlag = false
    /**
     * Push payload from the launch intent, passed unchanged to whichever page jump2Main opens.
     */
    private var pushExtras: String? = null
    /**
     * Path of a text/plain file from the launching intent; it is opened only when jump2Main goes
     * to the main page.
     */
    private var transBookPath: String? = null

    override fun getLayoutId(): Int {
        // Window setup happens here, before the returned layout is set as content, because
        // requestWindowFeature fails once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        intent.apply {
            // A plain-text file opened with this app carries its location in the intent data; only
            // its path is kept, for openTxt.
            if (getIntent().type == "text/plain") {
                val bookFile = getIntent().data
                transBookPath = bookFile?.path
            }
            pushExtras = getStringExtra(PUSH_EXTRAS)
        }
        return R.layout.activity_splash
    }

    override fun configViews() {
        skipView = findViewById(R.id.view_skip)
        skipView?.setOnClickListener {
            skipFlag = true
        }
        XsApp.getInstance().setAppInitListener(UiStrings.appInitListener)
        // Resets the cacheTask flag in shared preferences on every splash.
        SPUtils.getInstance().put("cacheTask", false)
    }

    override fun initDatas() {
        // Without a saved category/sex choice no ad is fetched: the user goes straight to the
        // countdown and then to preference setup.
        if (!AppPrefs.hasCateSex()) {
            ifNoAd()
        } else {
            // This loading indicator is closed in FetchAdSubscriber.onFinish, whether the request
            // succeeds or fails.
            showLoading()
            BookApi.getInstance().adInfo.subscribe(FetchAdSubscriber(this))
        }
    }

    /**
     * 不展示广告时，隐藏跳过文字并倒计时后跳转
     */
    fun ifNoAd() {
        // Hides the ad SDK's skip text; countDown shows the progress SkipView instead.
        val adContainer = findViewById<TextView>(R.id.skipView)
        adContainer.visibility = View.GONE
        if (!AppPrefs.hasCateSex()) {
            // On SDK levels above M with no saved preferences, the countdown waits for
            // StatusBarCallbacks to report the status bar ready; every other case starts a 1000 ms
            // countdown at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                StatusBarCallbacks.runOnStatusBarReady(this) {
                    countDown(1000, 0)
                }
            } else {
                countDown(1000, 0)
            }
        } else {
            countDown(1000, 0)
        }
    }

    companion object {
        val PUSH_EXTRAS = "PUSH_EXTRAS"

        /**
         * Restarts the app at the splash in a fresh task and clears the existing task; a null
         * context does nothing.
         */
        fun invoke(context: Context?, pushExtras: String?) {
            context?.let {
                val intent = Intent(context, SplashActivity::class.java)
                intent.putExtra(PUSH_EXTRAS, pushExtras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * 每16ms刷新一次跳过按钮的进度，结束或点击跳过后跳转
     */
    fun countDown(countDownTime: Int, currentTime: Int) {
        skipView?.visibility = View.VISIBLE
        // Each call posts one tick 16 ms later and recurses with currentTime + 16, so a 1000 ms
        // run sets progress at 0, 16, ... 992 (63 ticks) and jumps on the tick that sees 1008.
        skipView?.postDelayed({
            if (currentTime < countDownTime && !skipFlag) {
                skipView?.setProgress(currentTime.toFloat() / countDownTime.toFloat())
                countDown(countDownTime, currentTime + 16)
            } else {
                // When skipped, the progress stays where it stopped instead of being filled.
                if (!skipFlag) {
                    skipView?.setProgress(1f)
                }
                jump2Main()
            }
        }, 16)
    }

    fun jump2Main() {
        // Routes by the saved preference to the main page (plus any imported text file) or to
        // preference setup; finish removes the splash in both cases.
        if (AppPrefs.hasCateSex()) {
            MainActivity.launch(this@SplashActivity, pushExtras)
            // The import runs asynchronously, so ReadActivity starts after MainActivity has
            // launched and after this activity has called finish.
            transBookPath?.let { openTxt(it) }
        } else {
            UserPrefsActivity.launch(this, pushExtras)
        }
        finish()
    }

    /** A .txt opened through the VIEW intent is imported onto the shelf like the local-book page does, then read. */
    private fun openTxt(path: String) {
        // The file name without its extension becomes the title; TransBookAction runs on the io
        // scheduler, then the reader opens on the main thread with the shelf book that has the
        // smallest book_id.
        Observable.just(listOf(DocBean(File(path).nameWithoutExtension, path, ""))).map(TransBookAction)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleEasySubscriber<Int>() {
                    override fun onSuccess(t: Int) = ReadActivity.start(this@SplashActivity, ShuJiaDao.getBooks().minBy { it.book_id })
                })
    }

    /**
     * 根据系统的配置，选择不同的广告渠道填充广告
     */
    private fun chooseAdSource() {
        // Ad config entry 1 drives the splash: status 1 enables it and sdk_id picks the network, 4
        // for TT and 1 for GDT; any other id, or no config, falls back to the countdown.
        val adBean = ResponseChecker.getAdBean(1)
        if (adBean != null && adBean.status == 1) {
            if (adBean.sdk_id == 4) {
                loadTtSplash()
                return
            }
            if (adBean.sdk_id == 1) {
                loadGdtSplash()
                return
            }
        }
        ifNoAd()
    }

    /**
     * 加载广点通启动页广告
     */
    private fun loadGdtSplash() {
        // On this path the SDK updates the R.id.skipView text, so that view is shown and the
        // progress SkipView is hidden.
        val adContainer = findViewById<TextView>(R.id.skipView)
        adContainer.visibility = View.VISIBLE
        skipView?.visibility = View.GONE
        // The trailing 3000 is the SDK fetch delay in milliseconds; dismissal and no-fill both go
        // on to jump2Main.
        SplashAD(this, findViewById(R.id.adContainer), findViewById(R.id.skipView), "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", object : SplashADListener {
            override fun onADDismissed() {
                jump2Main()
            }

            override fun onNoAD(error: AdError?) {
                jump2Main()
            }

            override fun onADTick(millisUntilFinished: Long) {
                val tv = findViewById<TextView>(R.id.skipView)
                // Remaining time shows in whole rounded seconds, e.g. 2400 ms gives 2.4, which
                // rounds to 2.
                tv.text = String.format(skipText, Math.round(millisUntilFinished / 1000f))
            }

            override fun onADClicked() {
            }

            override fun onADExposure() {
            }

            override fun onADPresent() {
            }
        }, 3000)
    }

    /**
     * 加载穿山甲启动页广告
     */
    private fun loadTtSplash() {
        val adContainer = findViewById<TextView>(R.id.skipView)
        // Both local skip views are hidden on this path.
        adContainer.visibility = View.GONE
        skipView?.visibility = View.GONE
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(this)
        val adSlot = AdSlot.Builder()
                .setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build()
        // The trailing 2000 is the load timeout in milliseconds, after which onTimeout sends the
        // user on.
        adNativeLoader.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                jump2Main()
            }

            @MainThread
            override fun onTimeout() {
                jump2Main()
            }

            @MainThread
            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) {
                    return
                }
                val view = ad.splashView
                // Clears the container before adding the SDK view, so only this ad is shown.
                findViewById<RelativeLayout>(R.id.adContainer).removeAllViews()
                findViewById<RelativeLayout>(R.id.adContainer).addView(view)
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdSkip() {
                        jump2Main()

                    }

                    override fun onAdTimeOver() {
                        jump2Main()

                    }

                    override fun onAdClicked(view: View, type: Int) {
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                })
            }
        }, 2000)
    }

    /**
     * Keeps the activity to route results back; on a success code the ad list is stored on the app
     * before any ad is chosen or preloaded.
     */
    private class FetchAdSubscriber(private val activity: SplashActivity) : SimpleEasySubscriber<AdInfoResp>() {
        override fun onSuccess(resp: AdInfoResp?) {
            super.onSuccess(resp)
            if (ResponseChecker.isSuccess(resp?.code)) {
                XsApp.getInstance().adList = resp?.result
                // Same status-bar wait as in ifNoAd, but applied whatever the saved preferences
                // are.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    StatusBarCallbacks.runOnStatusBarReady(activity) {
                        activity.chooseAdSource()
                    }
                } else {
                    activity.chooseAdSource()
                }

                //阅读页广告根据系统配置进行预加载
                val adBean = ResponseChecker.getAdBean(6)
                // Entry 6 is the read-page ad: sdk_id 2, 3 and 4 each preload a different reader
                // ad, and other ids preload nothing.
                if (adBean != null && adBean.status == 1) {
                    if (adBean.sdk_id == 2) {
                        AdManager.preloadLMReadAd()
                    } else if (adBean.sdk_id == 3) {
                        AdManager.preloadNewReadAd()
                    } else if (adBean.sdk_id == 4) {
                        AdManager.preLoadFeed(activity)
                    }
                }

                //缓存首页广告
                AdManager.preLoadNativeHome(activity)
            } else {
                // A failed response code, like a network error, falls back to the countdown.
                activity.ifNoAd()
            }
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            activity.ifNoAd()
        }

        override fun onFinish(suc: Boolean, resp: AdInfoResp?, e: Throwable?) {
            super.onFinish(suc, resp, e)
            // Runs after success or error and closes the loading indicator shown in initDatas.
            activity.dismissLoading()
        }
    }

    /**
     * Left empty so Back is ignored while the splash is showing.
     */
    override fun onBackPressed() {
    }

    override fun getPageName(): String {
        return "启动页面"
    }

    /**
     * Format used by onADTick; %d takes the remaining seconds.
     */
    private val skipText = "点击跳过 %d"
}
