/*
 * Shows a joint-draw page with a user header, a coin balance, a scrolling announcement strip and a
 * list of current and finished rounds. configViews registers with EventBus and wires the clicks,
 * the pull-to-refresh and the adapter, and initDatas sends four separate requests. The round list
 * is loaded as a chain: the finished-rounds response is stored in snatchFinishList, and its
 * onFinish then requests the current round. That second response passes both lists and a header
 * string to the adapter and closes the loading indicator. A SnatchJoinEvent only sets a flag, and
 * the next onResume uses it to reload everything.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.MineResp
import com.ixdatia.browser.bean.SnatchFinishListResp
import com.ixdatia.browser.bean.SnatchListResp
import com.ixdatia.browser.bean.SnatchNoticeResp
import com.ixdatia.browser.bean.SnatchResp
import com.ixdatia.browser.bean.support.SnatchJoinEvent
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.act_snatch.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SnatchAct : BaseActivity(), View.OnClickListener {

    /**
     * Created in configViews. getSnatchList's success callback writes into it, so it must exist
     * before any list response arrives.
     */
    lateinit var snatchAdapter: SnatchAdapter
    /**
     * Holds the finished rounds from the latest finished-list response. Only onSuccess assigns it,
     * so a failed request leaves the previous value in place.
     */
    var snatchFinishList: List<SnatchResp.SnatchBean>? = null
    /**
     * Set by join and cleared by onResume, so one event causes at most one reload.
     */
    var isRefreshSnatchJoin: Boolean = false

    override fun initStatusBar() {
        ImmersionBar.with(this).reset().navigationBarEnable(false).statusBarColor(R.color._222222).statusBarDarkFont(false).init()
    }

    override fun configViews() {
        // Paired with the unregister in onDestroy. Without it, join would never receive
        // SnatchJoinEvent.
        EventBus.getDefault().register(this)
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        tvRule.setOnClickListener(this)
        tvPastRecord.setOnClickListener(this)
        tvTakePart.setOnClickListener(this)
        refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onLoadMore() {
            }

            override fun onRefresh() {
                getSnatchFinishList(1)
                // The refresh spinner closes after a fixed 1000 ms, whether or not the requests
                // have finished.
                refreshLayout.postDelayed({ refreshLayout.finishRefresh() }, 1000)
            }

        })
        snatchAdapter = SnatchAdapter(this, recyclerView)
        XsApp.getInstance().trackEvent(UiStrings.SNATCH_PAGE_EVENT)
    }

    override fun initDatas() {
        getAnnouncement()
        initUserInfo()
        getCoin()
        getSnatchFinishList(1)
    }

    fun initUserInfo() {
        val userInfo = UserManager.getUserInfo()
        ImgLoader.loadAvatar(sdvHead, userInfo.avatar, true)
        tvName.text = userInfo.nickname
    }

    override fun onClick(view: View?) {
        when {
            view == tvRule -> SnatchRuleActivity.invoke(this)
            view == tvPastRecord -> SnatchHistoryRecordActivity.start(this)
            view == tvTakePart -> SnatchJoinRecordActivity(this)
        }
    }

    private fun getCoin() {
        BookApi.getInstance().mineInfo.subscribe(object : EmptySubscriber<MineResp>() {
            override fun onSuccess(mine: MineResp) {
                if (ResponseChecker.isSuccess(mine.code)) {
                    tvCoin.text = mine.result?.k_coin.toString()
                }
            }
        })
    }

    // Loads the finished rounds first, then the current round list
    fun getSnatchFinishList(pageIndex: Int) {
        showLoading()
        BookApi.getInstance().snatchFinishList.subscribe(object : EmptySubscriber<SnatchFinishListResp>() {
            override fun onSuccess(resp: SnatchFinishListResp?) {
                super.onSuccess(resp)
                // Together with the null check below, this sets the field to resp.result even when
                // that is null, so a response with no result clears rounds left from an earlier
                // load.
                resp?.result?.let {
                    snatchFinishList = it
                }
                if (resp?.result == null) {
                    snatchFinishList = null
                }
            }

            override fun onFinish(s: Boolean, resp: SnatchFinishListResp?, e: Throwable?) {
                super.onFinish(s, resp, e)
                // Starting the current-round request only here means the adapter sees
                // snatchFinishList after this response has updated it.
                getSnatchList(pageIndex)
            }

        })
    }

    private fun getSnatchList(pageIndex: Int) {
        BookApi.getInstance().getSnatchList(pageIndex).subscribe(object : EmptySubscriber<SnatchListResp>() {
            override fun onSuccess(resp: SnatchListResp?) {
                super.onSuccess(resp)
                if (ResponseChecker.isSuccess(resp?.code)) {
                    resp?.result?.let {
                        // A status of 1 picks the in-progress label, and any other value picks the
                        // preview label. For periods_name "P5", the header is "<label>,P5".
                        val periodStatus = if (it.status == 1) "吃鸡进行中" else "下期预告"
                        val periodsName = "$periodStatus,${it.periods_name}"
                        snatchAdapter.setSnatchData(snatchFinishList, periodsName, it.list)
                    }
                }
            }

            override fun onFinish(s: Boolean, resp: SnatchListResp?, e: Throwable?) {
                super.onFinish(s, resp, e)
                // Closes the loading indicator that getSnatchFinishList opened, so it stays up
                // across both chained requests.
                dismissLoading()
            }

        })
    }

    private fun getAnnouncement() {
        BookApi.getInstance().snatchNotice.subscribe(object : EmptySubscriber<SnatchNoticeResp>() {
            override fun onSuccess(t: SnatchNoticeResp) {
                val list = arrayListOf<View>()
                // A null result gives size 0. The loop then adds nothing, upView gets an empty
                // list, and upLayout keeps its current visibility.
                val size = t.result?.size ?: 0
                for (index in 0 until size) {
                    // The non-null assertion relies on result being non-null whenever size is
                    // above 0.
                    val announcement = t.result?.get(index)!!
                    list.add(createView(announcement))
                }
                upView.setViews(list)
                if (size > 0) {
                    upLayout.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun createView(content: String):View {
        val tv = TextView(this)
        tv.text = content
        tv.setTextColor(resources.getColor(R.color.white))
        tv.textSize = 11f // 11sp
        tv.setSingleLine()
        tv.ellipsize = TextUtils.TruncateAt.END
        // Highlight the text before and after the marker phrase
        if (content.contains("用户赢得")) {
            val spannableString = SpannableString(content)
            val colorSpan1 = ForegroundColorSpan(resources.getColor(R.color.orange))
            val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.orange))
            // Takes the first occurrence of the marker phrase. The text before it and the text
            // after its 4 characters are coloured orange, and the phrase itself stays white. For a
            // 20-character string with the marker at index 6, the spans cover 0–6 and 10–20.
            val end = content.indexOf("用户赢得")
            spannableString.setSpan(colorSpan1, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(colorSpan2, end + 4, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv.text = spannableString
        }
        return tv;
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after a join event arrived while the page was away, not on every resume.
        if (isRefreshSnatchJoin) {
            isRefreshSnatchJoin = false
            initDatas()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: SnatchJoinEvent){
        // The reload is left to onResume so it runs once the page is visible again.
        isRefreshSnatchJoin = true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_snatch
    }

    override fun getPageName(): String {
        return "合力吃鸡"
    }

    companion object {
        @JvmField
        val starter = this

        /**
         * Same as invoke, for callers that use a start-style name.
         */
        fun start(context: Context) = invoke(context)

        fun invoke(context: Context){
            val intent = Intent(context, SnatchAct::class.java)
            context.startActivity(intent)
            XsApp.getInstance().trackEventWithValue(UiStrings.SNATCH_ENTRY_EVENT, UiStrings.SNATCH_ENTRY_LABEL)
            // overridePendingTransition is an Activity method, so the slide-in animation is
            // applied only when the caller is an Activity.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
