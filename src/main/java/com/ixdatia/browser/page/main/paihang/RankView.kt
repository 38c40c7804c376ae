/*
 * Shows a tabbed ranking screen: a ViewPager holds one RankFragmet per list entry and is linked to
 * a TabLayout whose tabs get a custom title view. The entry list first comes from the copy stored
 * in PrefsManager, read on an IO thread, and then from BookApi, whose result is also stored back.
 * Both results go through MyAdapter.updateData, which rebuilds the pages and tab titles.
 */
package com.ixdatia.browser.page.main.paihang

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Bangdans
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber

import kotlinx.android.synthetic.main.view_rank.view.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RankView(context: Context) : ContentView(context) {

    var mCurrentPage = 1
    var pagerAdapter: MyAdapter? = null

    override fun getPageName(): String {
        return "分类"
    }


    /**
     * Inflation must come first because viewPager and tabLayout are synthetic lookups into
     * view_rank. Results reach pagerAdapter through a safe call, so a result that arrives before
     * initBangdan has run is dropped.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_rank, this, true)
        loadBangdan()
        initBangdan()
    }

    override fun initStatusBar() {}

    override fun onCreate() {}
    override fun onShow() {}
    override fun onDismiss() {}
    override fun onDestory() {}

    fun initBangdan() {
        // The context must be an AppCompatActivity; any other Context fails this cast with
        // ClassCastException.
        val supportFragmentManager = (context as AppCompatActivity).supportFragmentManager

        pagerAdapter =  MyAdapter(supportFragmentManager)
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager( viewPager)
    }

    fun loadBangdan() {
        // Observable.just(null) only triggers the chain; map reads the stored list on the IO
        // scheduler and onSuccess runs on the main thread.
        Observable.just(null).observeOn(Schedulers.io()).map {
            PrefsManager.getBangDan()
            }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleEasySubscriber<Bangdans>() {
            override fun onSuccess(t: Bangdans?) {
                t?.apply {
                    (pagerAdapter as MyAdapter?)?.updateData(rows as MutableList<Bangdans.Bangdan>?)
                }

            }
        })

        val instance = BookApi.getInstance()
        instance.bangdans.subscribe(object :SimpleEasySubscriber<Bangdans?>(){
            override fun onSuccess(t: Bangdans?) {
                t?.apply {
                    // Saves the fresh list so the next getBangDan read starts from it.
                    PrefsManager.setBangDan(t)
                    (pagerAdapter as MyAdapter?)?.updateData(rows as MutableList<Bangdans.Bangdan>?)
                }
            }
        })


    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        var mDataList: MutableList<Bangdans.Bangdan>? = null

        /**
         * Each call builds a new fragment whose arguments hold the entry's type under "type"; with
         * a null list or a null entry the bundle stays empty.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = RankFragmet()
            val bundel = Bundle()
            mDataList?.let {
                it[position]?.let { bangdan ->
                    val type = bangdan.type
                    bundel.putInt("type", type)
                }
            }
            fragment.arguments = bundel

            return fragment
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged recreate every page, so old fragments never
         * outlive a new list.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getCount(): Int {
            return mDataList?.run { size } ?: kotlin.run { 0 }
        }

        fun getTabView(position: Int): View {
            val mInflater = this@RankView.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = mInflater.inflate(R.layout.fg_top_style, null)
            val tv = v.findViewById<View>(R.id.tab_title) as TextView
            tv.setText( mDataList?.get(position)?.name)
            return v
        }

        fun updateData(list: MutableList<Bangdans.Bangdan>?) {
            // notifyDataSetChanged also rebuilds the tabs through the setupWithViewPager link, so
            // getTabAt(i) below finds a tab for each index.
            mDataList?.clear()
            mDataList = list
            notifyDataSetChanged()

            // Replace each tab's default view with the custom title layout
            var i=0
            while (i<list!!.size){
                val tab: TabLayout.Tab? = tabLayout.getTabAt(i)
                val tabView: View = getTabView(i)
                tab!!.setCustomView(tabView)
                i++
            }
        }

    }



    companion object {
        var mCurrentGender = 1
    }
}
