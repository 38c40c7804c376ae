/*
 * Inflates the book-city layout into this view and builds a two-page pager of fragments with a
 * TabLayout whose tabs use custom title views. onCreate must run first so that initView and
 * initStatusBar can find their children. The selected tab's title is shown at 18 and the others at
 * 14, and the search row opens SearchActivity. The host context must be an AppCompatActivity,
 * because it is cast to get the fragment manager.
 */
package com.ixdatia.browser.page.main.bookcity

import android.app.Activity
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.utils.NoScrollViewPager

class BookCityView(context: Context) : ContentView(context) {

    /**
     * Stays null until initView creates it.
     */
    var pagerAdapter: MyAdapter? = null
    override fun getPageName(): String = "书城"
    /**
     * The number of titles drives getCount and the tab loop, so it must not exceed the size of
     * listFragment, which getItem indexes by position.
     */
    val mTabTitles = arrayOf("精选", "言情")
    /**
     * Filled in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var listFragment: ArrayList<Fragment>

    override fun onCreate() {
        // Attaching to this makes the inflated children searchable with findViewById on this view.
        LayoutInflater.from(context).inflate(R.layout.view_bookcity, this, true)
        initView()
    }

    override fun onShow() {

    }

    override fun onDismiss() {

    }

    override fun onDestory() {

    }

    override fun initStatusBar() {
        var activity = context as Activity
        ImmersionBar.with(activity)
                .reset()
                .navigationBarEnable(false)
                .statusBarColorTransform(R.color.colorPrimary)
                .addViewSupportTransformColor(findViewById<TabLayout>(R.id.tabLayout), R.color.colorPrimary)
                .statusBarDarkFont(true)
                .init()
    }

    fun initView() {
        listFragment = ArrayList()
        listFragment.add(VIPFragmet())
        listFragment.add(SexFragmet())
        // Precondition: the context is an AppCompatActivity, so the pager's fragments are managed
        // by the activity's fragment manager.
        var supportFragmentManager = (context as AppCompatActivity).supportFragmentManager
        pagerAdapter = MyAdapter(supportFragmentManager)
        var viewPager = findViewById<NoScrollViewPager>(R.id.viewPager)
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2)
        findViewById<NoScrollViewPager>(R.id.viewPager).setAdapter(pagerAdapter)
        // Creates one tab per adapter page, so custom views must be set after this call.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        for (i in mTabTitles.indices) {
            // The !! holds because setupWithViewPager made getCount() tabs, which equals
            // mTabTitles.size.
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.setCustomView(pagerAdapter?.getTabView(i))
        }

        // Enlarge the selected tab's title and shrink it back when deselected
        findViewById<TabLayout>(R.id.tabLayout).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            // 14 is restored on deselect; getTabView sets a size only for position 0, so the other
            // tabs keep the layout's size until first selected.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                var tabView = tab.customView
                tabView?.findViewById<TextView>(R.id.tab_title)?.setTextSize(14f)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                var tabView = tab.customView
                tabView?.findViewById<TextView>(R.id.tab_title)?.setTextSize(18f)
            }

        })

        findViewById<LinearLayout>(R.id.llSearch).setOnClickListener {
            SearchActivity.invoke(context as Activity)
        }
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Returns the prebuilt instance from listFragment instead of creating a new fragment.
         */
        override fun getItem(position: Int): Fragment {
            return listFragment.get(position)
        }

        override fun getCount(): Int {
            return mTabTitles.size
        }

        /**
         * Inflated with a null parent, so the view is not attached here and TabLayout hosts it.
         */
        fun getTabView(position: Int): View {
            var mService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            //设置自定义布局
            var view = mService.inflate(R.layout.fg_top_style, null)
            var tvTitle = view.findViewById<View>(R.id.tab_title) as TextView
            tvTitle.setText(mTabTitles[position])
            // The listener is registered after the tabs exist, so the initial selection of tab 0
            // never reaches onTabSelected; this sets its enlarged size directly.
            if (position == 0) {
                tvTitle.setTextSize(18f)
            }
            return view
        }
    }
}
