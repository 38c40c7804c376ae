/*
 * Shows the VIP section of the book city as a carousel of four book-list pages: weekly picks, a
 * timed free list, an "everyone is reading" list and finished books. onCreateView builds every
 * page at once with whatever jxData holds (often nothing yet), then fetches the data from the API
 * when online or from the copy cached in prefs when not. When data arrives, putView rebuilds all
 * pages from jxData. The adapters live across rebuilds and only get new data. endTime drives the
 * free page's countdown.
 */
package com.ixdatia.browser.page.main.bookcity

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.GetJingxuanResp
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.commonViews.CustomBanner.CustomBanner
import com.ixdatia.browser.commonViews.transformer.CubeOutTransformer
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.DateUtils
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.NetworkUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VIPFragmet : Fragment() {
    /**
     * Pages handed to the banner by position. putView fills it as end, week, free, see, end, week.
     * The four real sections sit at 1..4, and the outer two repeat the neighbours across the wrap.
     */
    var mapViews = ArrayList<View>()

    /**
     * Last loaded data, or null until a load succeeds. Every page read it through ?. so empty
     * pages still build.
     */
    var jxData: GetJingxuanResp.Jingxuan? = null
    /**
     * Created on first use in setData and then reused. Both copies of a repeated page get the same
     * adapter instance.
     */
    var weekAdapter: JxWeekAdapter? = null
    var endAdapter: JxEndAdapter? = null
    var freeAdapter: VIPFreeAdapter? = null
    var seeAdapter: VIPSeeAdapter? = null
    /**
     * Epoch seconds at which the free list's countdown ends. 0 means no countdown, so every field
     * shows "00".
     */
    var endTime = 0L
    /**
     * Registers with EventBus here; the matching unregister is in onDestroy. ivUnlogin and
     * customBanner must be assigned before initView, which uses both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        val view = inflater.inflate(R.layout.view_bookcity_vip, container, false)
        customBanner = view.findViewById(R.id.customBanner)
        // The guide dialog needs an activity, so it is skipped if the fragment is not attached.
        if (PrefsManager.getBookCityGuideShow()) {
            activity?.let { DialogUtils.showBookCityDialog(it) }
        }
        ivUnlogin = view.findViewById(R.id.ivUnlogin)
        initView()
        // Both paths end in putView on success. On failure the empty pages from initView stay on
        // screen.
        if (NetworkUtils.isAvailable(context)) getJingxuan() else loadLocalJingxuan()
        return view
    }
    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    lateinit var customBanner : CustomBanner

    fun initView() {
        customBanner.setPageTransformer(false, CubeOutTransformer())
        // The creator reads mapViews lazily, so putView can fill the list after this call.
        customBanner.setItemViewCreator { position -> mapViews.get(position) }
        customBanner.isAutoPlay(false)
        putView()
        // A logged-out user keeps the layout's visibility for this image, and tapping it opens the
        // voucher dialog in its unlogin state.
        if (UserManager.isLogin()) ivUnlogin.setVisibility(View.GONE)
        ivUnlogin.setOnClickListener {
            DialogUtils.showBookVoucherDialog(context as Activity, DialogUtils.TicketLoginState.unlogin)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches a view. It only hides the image on login; a
     * logout event leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doLoginout(event: LoginInOrOutEvent) {
        if (UserManager.isLogin()) ivUnlogin.setVisibility(View.GONE)
    }

    lateinit var ivUnlogin : ImageView

    /**
     * Clears and re-inflates all pages, so calling it again after data arrives replaces the empty
     * ones. With six views the count passed to the banner is 6 - 2 = 4, the number of distinct
     * sections.
     */
    private fun putView() {
        mapViews.clear()
        addEndView()
        addWeekView()
        addFreeView()
        addAllSeeView()
        addEndView()
        addWeekView()
        customBanner.setCountSize(mapViews.size - 2)
    }

    private fun addWeekView() {
        val viewWeek = LayoutInflater.from(context).inflate(R.layout.view_bookcity_vip_week, null)
        setData(viewWeek, 0)
        mapViews.add(viewWeek)
    }

    private fun addFreeView() {
        val viewFree = LayoutInflater.from(context).inflate(R.layout.view_bookcity_vip_free, null)
        setData(viewFree, 1)
        mapViews.add(viewFree)
    }

    private fun addAllSeeView() {
        val viewSee = LayoutInflater.from(context).inflate(R.layout.view_bookcity_vip_week, null)
        setData(viewSee, 2)
        mapViews.add(viewSee)
    }

    private fun addEndView() {
        val viewEnd = LayoutInflater.from(context).inflate(R.layout.view_bookcity_vip_week, null)
        setData(viewEnd, 3)
        mapViews.add(viewEnd)
    }

    /**
     * type 0 is week, 1 is free, 2 is everyone-is-reading and 3 is finished. Each case wires its
     * layout manager, adapter, data and refresh button on the given view.
     */
    private fun setData(view: View, type: Int) {
        when (type) {
            0 -> {
                val title = view.findViewById<TextView>(R.id.title)
                val ll_change = view.findViewById<LinearLayout>(R.id.ll_change)
                val img_change = view.findViewById<ImageView>(R.id.img_change)
                val img = view.findViewById<ImageView>(R.id.img)
                val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                title.text = "本周推荐"
                img.setImageResource(R.drawable.ic_jx_week)
                img.visibility = View.VISIBLE
                // The adapter is created once, so a later putView keeps it and only calls setDate
                // with the new data.
                if (weekAdapter == null) weekAdapter = JxWeekAdapter(context as Activity)
                val mLayoutManager = GridLayoutManager(context, 4)
                // Position 0 spans all 4 columns and every other item takes 1. The first item gets
                // a full row, followed by rows of four.
                mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(postion: Int): Int {
                        return if(postion==0)4 else 1
                    }
                }
                recyclerView.layoutManager = mLayoutManager
                recyclerView.adapter = weekAdapter
                jxData?.recommend?.let { weekAdapter?.setDate(it) }
                // The refresh button plays the rotate animation and asks the adapter for its next
                // batch of items.
                ll_change.setOnClickListener(View.OnClickListener {
                    FunUtils.changeDataAnim(img_change)
                    weekAdapter?.changeDate()
                })
            }
            1 -> {
                val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                val sec = jxData?.free?.sec
                // sec is added to the current epoch seconds. For example, sec = 3600 at now = 1000
                // gives endTime = 4600. With no data, endTime is 0 and the countdown shows zeros.
                endTime = if (sec != null)  sec+System.currentTimeMillis() / 1000 else 0L
                updateTime(view)
                if (freeAdapter == null) freeAdapter = VIPFreeAdapter(context as Activity)
                val mLayoutManager = GridLayoutManager(context, 2)
                recyclerView.layoutManager = mLayoutManager
                recyclerView.adapter = freeAdapter
                jxData?.free?.bookList?.let { freeAdapter?.setDate(it) }
            }
            2 -> {
                val title = view.findViewById<TextView>(R.id.title)
                val ll_change = view.findViewById<LinearLayout>(R.id.ll_change)
                val img_change = view.findViewById<ImageView>(R.id.img_change)
                val img = view.findViewById<ImageView>(R.id.img)
                val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                title.text = "大家都在看"
                img.setVisibility(View.GONE)
                if (seeAdapter == null) seeAdapter = VIPSeeAdapter(context as Activity)
                val mLayoutManager = LinearLayoutManager(context)
                recyclerView.layoutManager = mLayoutManager
                recyclerView.adapter = seeAdapter
                // The list comes from getNew() rather than a property, unlike the other three
                // sections.
                jxData?.getNew()?.let { seeAdapter?.setDate(it) }
                ll_change.setOnClickListener(View.OnClickListener {
                    FunUtils.changeDataAnim(img_change)
                    seeAdapter?.changeDate()
                })
            }
            3 -> {
                val title = view.findViewById<TextView>(R.id.title)
                val ll_change = view.findViewById<LinearLayout>(R.id.ll_change)
                val img_change = view.findViewById<ImageView>(R.id.img_change)
                val img = view.findViewById<ImageView>(R.id.img)
                val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                title.text = "完结精品"
                img.setImageResource(R.drawable.recharge_banner)
                img.visibility = View.VISIBLE
                // The banner image in the finished section opens the recharge screen.
                img.setOnClickListener { RechargeActivity.S.invoke(context as Activity) }
                if (endAdapter == null) endAdapter = JxEndAdapter(context as Activity)
                val mLayoutManager = GridLayoutManager(context, 3)
                recyclerView.layoutManager = mLayoutManager
                recyclerView.adapter = endAdapter
                jxData?.end?.let { endAdapter?.setDate(it) }
                ll_change.setOnClickListener(View.OnClickListener {
                    FunUtils.changeDataAnim(img_change)
                    endAdapter?.changeDate()
                })
            }
        }
    }

    /**
     * Redraws the four countdown fields, then reschedules itself on the view every second while
     * now < endTime. Once the end is reached, time stays null, every field shows "00" and no
     * further call is posted.
     */
    private fun updateTime(view: View) {
        var time: IntArray? = null
        val currentTime=System.currentTimeMillis() / 1000
        if (currentTime < endTime) {
            // Array elements are read in order as day, hour, minute and second. Any missing
            // element falls back to "00".
            time = DateUtils.getDayHourMinSec(endTime - currentTime)
            view.postDelayed({ updateTime(view) }, 1000)
        }
        // Exceptions while setting the text are swallowed, so a failed redraw leaves the fields as
        // they were.
        try {
            val day = if (time != null && time.size > 0) String.format("%02d", time[0]) else "00"
            val tv_DayTime = view.findViewById<TextView>(R.id.mLimitDayTv)
            tv_DayTime.setText(day)
            val hour = if (time != null && time.size > 1) String.format("%02d", time[1]) else "00"
            val tv_HourTime: TextView = view.findViewById<TextView>(R.id.mLimitHourTv)
            tv_HourTime.setText(hour)
            val min = if (time != null && time.size > 2) String.format("%02d", time[2]) else "00"
            val tv_MinTime: TextView = view.findViewById<TextView>(R.id.mLimitMinTv)
            tv_MinTime.setText(min)
            val second = if (time != null && time.size > 3) String.format("%02d", time[3]) else "00"
            val tv_SecondTime: TextView = view.findViewById<TextView>(R.id.mLimitSecondTv)
            tv_SecondTime.setText(second)
        } catch (e: Exception) {
        }
    }

    /**
     * 精选接口
     */
    private fun getJingxuan() {
        // Only code 200 with a non-null response changes anything. Other codes and failures keep
        // the current pages.
        BookApi.getInstance()
                .jingxuan
                .subscribe(object : SimpleEasySubscriber<GetJingxuanResp>() {
                    override fun onSuccess(response: GetJingxuanResp?) {
                        super.onSuccess(response)
                        if (response != null) {
                            if (response.code == 200) {
                                // Caching the rows here is what lets loadLocalJingxuan show data
                                // when the network is unavailable.
                                PrefsManager.setJingxuan(response.rows)
                                jxData = response.rows!!
                                // The response can arrive after the fragment is detached. putView
                                // inflates with context, so it only runs while the fragment is
                                // added.
                                if (isAdded) putView()
                            }
                        }
                    }

                    override fun onFail(failMsg: String?) {
                        super.onFail(failMsg)
                    }
                })
    }

    private fun loadLocalJingxuan() {
        // The prefs read runs on an io thread, and the result comes back on the main thread, where
        // putView may touch views.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map { PrefsManager.getJingxuan() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleEasySubscriber<GetJingxuanResp.Jingxuan>() {
                    override fun onSuccess(jingxuan: GetJingxuanResp.Jingxuan?) {
                        // A null cache leaves jxData and the empty pages as they are.
                        if (jingxuan != null) {
                            jxData = jingxuan
                            if (isAdded) putView()
                        }
                    }
                })
    }
}
