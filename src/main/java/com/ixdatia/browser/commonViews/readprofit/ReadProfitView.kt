/*
 * A frame view that layers a progress bar, a 28 dp image and a hidden coin label, and runs a
 * 20-second cycle of 100 ms ticks through MineHandler. lauchTimer sends the first tick. The cycle
 * pauses at each quarter, and setTouch resumes it. At three quarters, a logged-in user triggers
 * getReadReward, whose reply sets the label text shown at the end of the cycle. The app-wide
 * started flag, read in every path and set by one reply code, freezes the bar at full.
 */
package com.ixdatia.browser.commonViews.readprofit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.annotation.Nullable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.ReadRewardResp
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader

class ReadProfitView(context: Context?, @Nullable attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Elapsed milliseconds in the current cycle, raised by timeUnit per tick; it reaches
     * timePeriod after 200 ticks.
     */
    var currentTime: Int = 0
    /**
     * Set when a cycle ends while logged out, so the next setTouch turns that state into a pause.
     */
    var checkComplePause: Boolean = false
    /**
     * Keeps lauchTimer from starting a second tick chain.
     */
    var lauchSuccess: Boolean = false
    val timeUnit: Int = 100//毫秒
    val timePeriod: Int = 20000 //毫秒
    var progressView: PrizeProgressView
    var profitImg: SimpleDraweeView
    var coinText: TextView
    /**
     * Starts true so the first tick advances; each checkpoint clears it.
     */
    var timerRunning: Boolean = true
    var minehandler: MineHandler

    constructor(context: Context?) : this(context, null, 0)

    constructor(context: Context?, @Nullable attrs: AttributeSet?) : this(
        context, attrs, 0
    )

    init {
        progressView = PrizeProgressView(context)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        progressView.layoutParams = layoutParams
        addView(progressView)

        profitImg = SimpleDraweeView(context)
        val pIImgLayoutParams = LayoutParams(ConvertUtils.dp2px(28f), ConvertUtils.dp2px(28f))
        pIImgLayoutParams.gravity = Gravity.CENTER
        profitImg.layoutParams = pIImgLayoutParams
        addView(profitImg)

        ImgLoader.loadResImg(profitImg, R.mipmap.gif_profit)

        coinText = TextView(context)
        coinText.setTextColor(Color.parseColor("#FF0000"))
        coinText.textSize = ConvertUtils.sp2px(3f).toFloat()
        val coinTextLP = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        coinTextLP.gravity = Gravity.CENTER
        coinText.layoutParams = coinTextLP
        coinText.text = "+5酷币"
        coinText.visibility = View.GONE
        addView(coinText)

        minehandler = MineHandler()

        // With the started flag already set, the bar stays full, because every tick returns early.
        if (XsApp.getInstance().started) {
            progressView.setProgress(1f)
        }
    }

    @SuppressLint("HandlerLeak")
    inner class MineHandler : Handler() {

        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (XsApp.getInstance().started) {
                progressView.setProgress(1f)
                return
            }

            if (!timerRunning) {
                return
            }

            // A finished cycle restarts from zero on the next tick.
            if (currentTime == timePeriod) {
                currentTime = 0
            }

            currentTime += timeUnit
            val totalTime: Int = timePeriod
            // Example: after 50 ticks, 5000 / 20000 gives 0.25.
            val progress: Float = currentTime.toFloat() / totalTime
            progressView.setProgress(progress)
            // No next tick is scheduled at 5000, 10000 or 15000 ms, so the bar waits for setTouch;
            // the quarters divide 20000 exactly.
            if (currentTime == timePeriod * 1 / 4) {
                timerRunning = false
            } else if (currentTime == timePeriod * 2 / 4) {
                timerRunning = false
            } else if (currentTime == timePeriod * 3 / 4) {
                timerRunning = false
                if (UserManager.isLogin()) {
                    getReadReward()
                }
            } else if (currentTime == timePeriod) {
                // timerRunning stays true here, so setTouch only restarts the cycle after
                // checkComplePause converts this state.
                if (!UserManager.isLogin()) {
                    checkComplePause = true
                    return
                }
                lauchAnim(true)
                // Shows the coin label for 1.5 s, then restores the image, empties the bar and
                // pauses until the next setTouch.
                postDelayed({
                    timerRunning = false
                    lauchAnim(false)
                    progressView.setProgress(0f)
                }, 1500)
            } else {
                // Only non-checkpoint ticks schedule the following one, so one chain runs at a
                // time.
                minehandler.sendEmptyMessageDelayed(timeUnit, 100L)
            }
        }
    }

    fun lauchTimer() {
        if (lauchSuccess) {
            return
        }
        // The first tick comes after 2 s; the message what value is timeUnit.
        minehandler.sendEmptyMessageDelayed(timeUnit, 2000L)
        lauchSuccess = true
    }

    private fun lauchAnim(lauch: Boolean) {
        profitImg.visibility = if (lauch) GONE else VISIBLE
        coinText.visibility = if (lauch) VISIBLE else GONE
    }

    fun setTouch() {
        if (XsApp.getInstance().started) {
            return
        }
        if (checkComplePause) {
            timerRunning = false
            checkComplePause = false
        }
        if (!timerRunning) {
            // A logged-out user at cycle end cannot restart; once logged in, the next tick resets
            // currentTime to 0.
            if (!UserManager.isLogin() && currentTime == timePeriod) {
                return
            }
            // Schedules only from a paused state, so repeated touches add no extra tick chains.
            timerRunning = true
            minehandler.sendEmptyMessageDelayed(timeUnit, 100L)
        }
    }

    override fun setVisibility(visibility: Int) {
        // Once the started flag is set, visibility requests are ignored.
        if (!XsApp.getInstance().started) {
            super.setVisibility(visibility)
        }
    }

    fun getReadReward() {
        val instance = BookApi.getInstance()
        instance.readReward.subscribe(object : EmptySubscriber<ReadRewardResp>() {
            override fun onSuccess(body: ReadRewardResp?) {
                super.onSuccess(body)
                // The returned coin amount replaces the default "+5" text. Code "90011" instead
                // sets the started flag, which stops all further ticks with the bar full.
                if (ResponseChecker.isSuccess(body?.code)) {
                    val reward = body?.result?.coin
                    coinText.text = "+$reward" + "酷币"
                } else if (body?.code == "90011") {
                    XsApp.getInstance().started = true
                    progressView.setProgress(1f)
                }
            }
        })
    }
}
