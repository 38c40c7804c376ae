/*
 * Hosts a three-tab book page: a ViewPager fed by ScViewPagerAdapter, a tab strip bound to it, and
 * a ScScrollHandler that watches the RecyclerView of the shown page. When that list reaches or
 * leaves its top, the handler's callbacks set isTop, show or hide the back-to-top button, swap the
 * title bar background and rebuild the tab strip, whose colours read isTop. All views come from
 * the layout inflated in onCreate, so onCreate must run before onShow or any EventBus event;
 * onDestory unregisters from the bus.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.ChangeScPageEvent
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.utils.CommonUtils
import com.ixdatia.browser.utils.ScreenUtils

import kotlinx.android.synthetic.main.view_sc.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SCView(context: Context) : ContentView(context) {

    override fun getPageName(): String = "书城"
    /**
     * The order fixes the page indices 0, 1 and 2, which changePage and the indicator colour
     * choice also rely on.
     */
    val mTabTitles = arrayOf("精选", "女生", "男生")
    val mScViewPagerAdapter = ScViewPagerAdapter()
    /**
     * Both callbacks call notifyDataSetChanged after setting isTop, so the adapter in
     * initIndicator builds fresh indicator and title views with the colours for the new state.
     */
    val mScScrollHandler = ScScrollHandler().apply {
        this.onScrollToTop = {
            this@SCView.isTop = true
            mUpToTopView.visibility = View.GONE
            mScSearchIv.setImageResource(R.drawable.search_black_icon)
            mScTitleContainerView.setBackgroundResource(android.R.color.transparent)
            this@SCView.mScTabLayout.navigator.notifyDataSetChanged()
        }
        this.onLeaveTop = {
            this@SCView.isTop = false
            mUpToTopView.visibility = View.VISIBLE
            mScSearchIv.setImageResource(R.drawable.search_black_icon)
            mScTitleContainerView.setBackgroundResource(android.R.color.white)
            this@SCView.mScTabLayout.navigator.notifyDataSetChanged()
        }
    }

    /**
     * Starts true because the handler treats a freshly bound list as at the top; initIndicator
     * reads it when choosing colours.
     */
    var isTop = true

    override fun initStatusBar() {
        // The cast requires the hosting context to be an Activity; any other Context throws
        // ClassCastException here.
        ImmersionBar.with(context as Activity)
                .reset()
                .navigationBarEnable(false)
                .statusBarColorTransform(R.color.colorPrimary)
                .addViewSupportTransformColor(mScTabLayout, R.color.colorPrimary)
                .statusBarDarkFont(true)
                .init()
    }

    override fun onCreate() {
        // Inflation must come first: the synthetic view properties used below and in the event
        // handlers resolve against this layout.
        LayoutInflater.from(context).inflate(R.layout.view_sc, this, true)
        EventBus.getDefault().register(this)
        mScSearchIv.setOnClickListener {
            SearchActivity(context as Activity)
        }
        mUserIconCv.setOnClickListener {
        }
        mScVp.adapter = mScViewPagerAdapter
        // Rebinding on each page change moves the scroll listener to the newly shown list, so top
        // detection follows the visible tab; a null list just detaches the old one.
        mScVp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val scBasePager = mScViewPagerAdapter.getItemView(position)
                mScScrollHandler.bindRecyclerView(scBasePager?.recyclerView)
            }
        })
        mUpToTopView.setOnClickListener {
            val recyclerView = mScViewPagerAdapter.getItemView(mScVp.currentItem)?.recyclerView
            // Stopping a running fling first keeps it from competing with the smooth scroll back
            // to item 0 with offset 0.
            recyclerView?.stopScroll()
            CommonUtils.smoothScrollToPositionWithOffset(recyclerView, 0, 0)
        }
        initIndicator()
    }

    override fun onShow() {
        // Deferred with post so binding runs after pending layout work; if getItemView gives null,
        // the handler is left unbound and no callback fires.
        this.post {
            mScScrollHandler.bindRecyclerView(mScViewPagerAdapter.getItemView(mScVp.currentItem)?.recyclerView)
        }
    }

    override fun onDismiss() {}

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doLoginout(event: LoginInOrOutEvent) {
        // The icon is chosen by asking UserManager for the current state, not from the event's
        // contents.
        if (UserManager.isLogin()) {
            mUserIconSdv.setImageURI(Uri.parse(UserManager.getUserInfo().avatar))
        } else {
            mUserIconSdv.setImageResource(R.drawable.unlogin_user_icon)
        }
    }

    /*
    * 修改书城pager的目标页面
    * sex = 1 为男生
    * sex = 2为女生
    * ScPage = 0为精选
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePage(event: ChangeScPageEvent) {
        // -1 selects index 0; 1 selects index 2 and 2 selects index 1, matching the order of
        // mTabTitles; any other value leaves the page unchanged.
        val targetPage = event.sex
        if (targetPage != -1) {
            when (targetPage) {
                1 -> mScVp.currentItem = 2
                2 -> mScVp.currentItem = 1
            }
        } else {
            mScVp.currentItem = 0
        }

    }

    private fun initIndicator() {
        val navigator = CommonNavigator(context)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    roundRadius = ScreenUtils.dpToPx(1.0f)
                    //设置选中结果后上方的横线的高度
                    lineHeight = ScreenUtils.dpToPx(2.0f)
                    //设置横线长度
                    lineWidth = ScreenUtils.dpToPx(20.0f)
                    // Colours are fixed when the indicator is built, from isTop and the current
                    // page; the scroll callbacks refresh them through notifyDataSetChanged.
                    if (isTop) {
                        setColors(Color.WHITE)
                    } else {
                        when (mScVp.currentItem) {
                            0 -> {
                                setColors(ResourcesCompat.getColor(resources, R.color.colorPrimary, context.theme))
                            }
                            1 -> {
                                setColors(ResourcesCompat.getColor(resources, R.color.selected_red, context.theme))
                            }
                            2 -> {
                                setColors(0xFF245DEC.toInt())
                            }
                        }
                    }
                }
            }

            override fun getCount(): Int {
                return mTabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    if (isTop) {
                        normalColor = 0x9AFFFFFF.toInt()
                        selectedColor = Color.WHITE
                    } else {
                        normalColor = ResourcesCompat.getColor(resources, R.color.common_h3, context.theme)
                        selectedColor = ResourcesCompat.getColor(resources, R.color.common_h2, context.theme)
                    }
                    text = mTabTitles[index]
                    ScreenUtils.dpToPxInt(18.0f).let {
                        setPadding(it, 0, it, 0)
                    }
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // Tapping a title moves the pager to that index; a change of page fires
                    // onPageSelected, which rebinds the scroll handler.
                    setOnClickListener {
                        mScVp.currentItem = index
                    }
                }
            }
        }
        mScTabLayout.navigator = navigator
        // Binding forwards the pager's scroll and selection events to the tab strip so the
        // indicator follows swipes.
        ViewPagerHelper.bind(mScTabLayout, mScVp)
    }
}
