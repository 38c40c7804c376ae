/*
 * Shows a ranking screen: a vertical list of ranking lists and a two-page pager of book lists,
 * page 0 for CATE_NAN and page 1 for CATE_NV. loadBangdan fills the ranking list from the saved
 * copy and then from the network, and each result goes through initBangdan into loadBook. loadBook
 * asks BookApi for books matching the selected ranking type, mCurrentGender and a page number. The
 * results go into one BangdanBookAdapter that both pager RecyclerViews display. Tab taps and pager
 * swipes both call changeCate, which updates the tab highlight, mBookRv and mCurrentGender, then
 * reloads page 1.
 */
package com.ixdatia.browser.page.main.paihang

import android.app.Activity
import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BangdanBooks
import com.ixdatia.browser.bean.Bangdans
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.main.view.ContentView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PaihangView : ContentView {
    companion object {
        /**
         * Passed to getBangdanBooks as the gender value; pager page 0 pairs with CATE_NAN and page
         * 1 with CATE_NV.
         */
        private var CATE_NAN = 1
        private var CATE_NV = 2
    }

    private val mViewTitle: TitleView
    private val mNanTv: TextView
    private val mNanLeader: View
    private val mNvTv: TextView
    private val mNvLeader: View
    private val mBangdanRv: RecyclerView
    private val vp_book: ViewPager
    /**
     * Holds the two pages' RecyclerViews (mBookRv1, mBookRv2) and refresh layouts (mSrl1, mSrl2),
     * which this view wires up below.
     */
    internal val mPaihangBookPagerAdapter: PaihangBookPagerAdapter

    override fun getPageName(): String {
        return "分类"
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_paihang, this, true)
        mViewTitle = findViewById(R.id.view_title)
        mNanTv = findViewById(R.id.tv_nansheng)
        mNanLeader = findViewById(R.id.view_leader_nan)
        mNvTv = findViewById(R.id.tv_nvsheng)
        mNvLeader = findViewById(R.id.view_leader_nv)
        mBangdanRv = findViewById(R.id.rv_bangdan)
        vp_book = findViewById(R.id.vp_book)
        // The context must be an Activity, or this cast throws.
        mPaihangBookPagerAdapter = PaihangBookPagerAdapter(context as Activity)
        vp_book.adapter = mPaihangBookPagerAdapter
        vp_book.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A swipe reaches changeCate too, so the tabs and the loaded data follow the visible
            // page.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    mBookRv = mPaihangBookPagerAdapter.mBookRv1 as RecyclerView
                    changeCate(CATE_NAN)
                } else {
                    mBookRv = mPaihangBookPagerAdapter.mBookRv2 as RecyclerView
                    changeCate(CATE_NV)
                }
            }
        })
        mBookRv = mPaihangBookPagerAdapter.mBookRv1 as RecyclerView
        mBangdanAdapter = BangdanAdapter(context)
        mBangdanRv.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        mBangdanRv.setAdapter(mBangdanAdapter)
        mBangdanAdapter.setOnSelectListener {
            loadBook()
        }
        mBangdanBookAdapter = BangdanBookAdapter(context)
        // Both RecyclerViews share one book adapter, so the list for the current gender shows on
        // both pages. Each needs its own LayoutManager, because a LayoutManager can be attached to
        // only one RecyclerView.
        mBookRv!!.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        mBookRv!!.setAdapter(mBangdanBookAdapter)
        mPaihangBookPagerAdapter.mBookRv2!!.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        mPaihangBookPagerAdapter.mBookRv2!!.setAdapter(mBangdanBookAdapter)
        // Highlights the first tab without loading, since no ranking type is known yet.
        // loadBangdan at the end of the constructor triggers the first book load.
        changeCate(CATE_NAN, false)
        mNanTv.setOnClickListener {
            vp_book.setCurrentItem(0)
            changeCate(CATE_NAN)
        }
        mNvTv.setOnClickListener {
            vp_book.setCurrentItem(1)
            changeCate(CATE_NV)
        }
        // Refresh reloads page 1 and load-more asks for mCurrentPage + 1, both without the loading
        // dialog. The layout is finished after a fixed 600 ms, whether or not the request has
        // returned.
        mPaihangBookPagerAdapter.mSrl1.setRefreshLoadListener(object : RefreshLoadLayout.SimpleRefreshLoadListener() {
            override fun onRefresh() {
                loadBook(1, false)
                mPaihangBookPagerAdapter.mSrl1.postDelayed({
                    mPaihangBookPagerAdapter.mSrl1.finish()
                }, 600)
            }

            override fun onLoad() {
                loadBook(mCurrentPage + 1, false)
                mPaihangBookPagerAdapter.mSrl1.postDelayed({
                    mPaihangBookPagerAdapter.mSrl1.finish()
                }, 600)
            }
        })
        // Same wiring as the first page. Either page uses the shared mCurrentPage and
        // mCurrentGender.
        mPaihangBookPagerAdapter.mSrl2.setRefreshLoadListener(object : RefreshLoadLayout.SimpleRefreshLoadListener() {
            override fun onRefresh() {
                loadBook(1, false)
                mPaihangBookPagerAdapter.mSrl2.postDelayed({
                    mPaihangBookPagerAdapter.mSrl2.finish()
                }, 600)
            }

            override fun onLoad() {
                loadBook(mCurrentPage + 1, false)
                mPaihangBookPagerAdapter.mSrl2.postDelayed({
                    mPaihangBookPagerAdapter.mSrl2.finish()
                }, 600)
            }
        })
        loadBangdan()
    }

    override fun initStatusBar() {
        // Both branches use the same settings. The only difference is that 0.2f is passed to
        // statusBarDarkFont as a second argument when dark status-bar font is not supported.
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            ImmersionBar.with(context as Activity)
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color.colorStatusBar1)
                    .statusBarDarkFont(true)
                    .init()
        } else {
            ImmersionBar.with(context as Activity)
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color.colorStatusBar1)
                    .statusBarDarkFont(true, 0.2f)
                    .init()
        }
    }

    override fun onCreate() {

    }

    override fun onShow() {

    }

    override fun onDismiss() {

    }

    override fun onDestory() {

    }

    /**
     * Compared against the gender captured in each loadBook request, so replies for a gender no
     * longer shown are dropped.
     */
    private var mCurrentGender = CATE_NAN
    /**
     * The last page that returned rows. An empty later page leaves it unchanged.
     */
    private var mCurrentPage: Int = 1
    /**
     * Reassigned on every gender switch, both here and in onPageSelected.
     */
    private var mBookRv: RecyclerView
    private val mBangdanAdapter: BangdanAdapter
    private val mBangdanBookAdapter: BangdanBookAdapter

    /**
     * A value other than the two constants leaves the views untouched but is still stored and
     * loaded.
     */
    fun changeCate(cate: Int, loadData: Boolean = true) {
        if (cate == CATE_NAN) {
            mNanTv.isSelected = true
            mNvTv.isSelected = false
            mNanLeader.setBackgroundResource(R.color.linkBlue)
            mBookRv = mPaihangBookPagerAdapter.mBookRv1 as RecyclerView
            mNvLeader.setBackgroundResource(android.R.color.transparent)
            // Records a click statistic on every switch, including switches caused by swipes.
            XsApp.getInstance().statisticsClick(Statistics.RANK, Statistics.RANK_BOY)
        } else if (cate == CATE_NV) {
            mNanTv.isSelected = false
            mNvTv.isSelected = true
            mBookRv = mPaihangBookPagerAdapter.mBookRv2 as RecyclerView
            mNanLeader.setBackgroundResource(android.R.color.transparent)
            mNvLeader.setBackgroundResource(R.color.linkBlue)
            XsApp.getInstance().statisticsClick(Statistics.RANK, Statistics.RANK_GIRL)
        }
        mCurrentGender = cate
        if (loadData) {
            loadBook()
        }
    }

    /**
     * Runs two independent sources: the saved ranking lists, read on an io thread, and the network
     * request. Each non-null result calls initBangdan, so book loading can run twice. The network
     * result is also saved through PrefsManager for the next visit.
     */
    fun loadBangdan() {
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map {
                    PrefsManager.getBangDan()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleEasySubscriber<Bangdans>() {
                    override fun onSuccess(t: Bangdans?) {
                        if (t != null) {
                            initBangdan(t.rows)
                        }
                    }
                })
        BookApi.getInstance().bangdans.subscribe(object : SimpleEasySubscriber<Bangdans>() {
            override fun onSuccess(t: Bangdans?) {
                if (t != null) {
                    PrefsManager.setBangDan(t)
                    initBangdan(t.rows)
                }
            }
        })
    }

    /**
     * Setting new ranking data always reloads page 1 with the loading dialog.
     */
    fun initBangdan(list: MutableList<Bangdans.Bangdan>?) {
        mBangdanAdapter.setData(list)
        loadBook()
    }


    fun loadBook(page: Int = 1, showLoadding: Boolean = true) {
        // Only pull-to-refresh and load-more pass false. Every other call shows the dialog when
        // the context is a BaseActivity.
        if (context is BaseActivity && showLoadding) {
            (context as BaseActivity).showLoadingDialog()
        }
        // Captured now so the reply can be checked against what is selected when it arrives.
        val requestType = mBangdanAdapter.selectedType
        val requestGender = mCurrentGender
        BookApi.getInstance().getBangdanBooks(requestType, requestGender, page)
                .subscribe(object : SimpleEasySubscriber<BangdanBooks>() {
                    override fun onSuccess(t: BangdanBooks?) {
                        // Discards stale replies. For example, if a request is sent for gender 1
                        // and the user then switches to gender 2, that reply returns here and does
                        // not overwrite the list.
                        if (requestType != mBangdanAdapter.selectedType || requestGender != mCurrentGender) {
                            return
                        }
                        val list: MutableList<Books.Book>? = t?.rows
                        if (list != null) {
                            // Page 1 replaces the list and resets mCurrentPage. Later pages
                            // append. For example, with mCurrentPage 3, load-more asks for page 4;
                            // a non-empty reply sets mCurrentPage to 4, while an empty one keeps
                            // it at 3 and shows the end-of-list toast.
                            if (page == 1) {
                                mCurrentPage = 1
                                mBangdanBookAdapter.setData(list)
                            } else {
                                if (list.size > 0) {
                                    mCurrentPage = page
                                }
                                mBangdanBookAdapter.addData(list)
                            }
                            if (list.size == 0 && page != 1) {
                                ToastUtils.showToast("已经到底啦!")
                            }
                        }
                    }

                    override fun onFail(reason: String?) {
                        // Calls setData(null) only when the adapter is empty, so a failed
                        // load-more keeps the rows already shown.
                        if (mBangdanBookAdapter.itemCount == 0)
                            mBangdanBookAdapter.setData(null)
                    }

                    override fun onFinish(suc: Boolean, result: BangdanBooks?, throwable: Throwable?) {
                        // Uses the same condition as the showLoadingDialog call, so the dialog is
                        // dismissed only when this request showed it.
                        if (context is BaseActivity && showLoadding) {
                            (context as BaseActivity).dismissLoadingDialog()
                        }
                    }
                })
    }
}
