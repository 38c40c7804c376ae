/*
 * Hosts a refreshable list for one of two zones, chosen by the ZONE_TYPE extra, which also sets
 * the title through getPageName. Callers start it with invoke, which plays a slide-in animation
 * that finish reverses. initDatas shows a retry panel when offline; otherwise it hides the list,
 * shows a loading dialog and calls loadData. Pull-to-refresh and load-more call loadData and
 * loadMore and close the gesture after 600 ms. A scroll listener shows a back-to-top button once
 * the list leaves its top and hides it again on return.
 */
package com.ixdatia.browser.page.zone

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.RefreshLoadLayout
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.utils.CommonUtils
import com.ixdatia.browser.utils.NetworkUtils

import kotlinx.android.synthetic.main.activity_zone.*

/**
 * 男生女生专区
 */
class ZoneActivity : BaseActivity() {
    private var type = 0
    // Starts true so the back-to-top button begins hidden. It flips only on the first scroll away
    // from the top, so later scroll events do not set the button's visibility again.
    private var isScrollToTop = true
    private var currentPage = 1

    override fun getLayoutId(): Int {
        // type is read here so that getPageName, which configViews uses for the title, sees the
        // requested zone. Any value other than BOY_ZONE counts as the girls' zone.
        type = intent.getIntExtra(ZONE_TYPE, 0)
        return R.layout.activity_zone
    }

    override fun configViews() {
        mTitleView.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        mTitleView.setTitle(pageName)

        mZoneRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only when no content remains above the visible
                // part of the list.
                if (!recyclerView!!.canScrollVertically(-1)) {//滑到最顶部
                    isScrollToTop = true
                    hideUpToTopFab()
                } else {
                    if (isScrollToTop) {
                        isScrollToTop = false
                        showUpToTopFab()
                    }
                }
            }
        })
        if (isScrollToTop) {
            hideUpToTopFab()
        } else {
            showUpToTopFab()
        }
        mZoneRll.setRefreshLoadListener(object : RefreshLoadLayout.SimpleRefreshLoadListener() {
            override fun onRefresh() {
                loadData(type)

                mZoneRll.postDelayed({
                    mZoneRll.finish()
                }, 600)
            }

            override fun onLoad() {
                // Asks for the page after currentPage; currentPage itself is not advanced here.
                loadMore(currentPage + 1)

                mZoneRll.postDelayed({
                    mZoneRll.finish()
                }, 600)
            }

        })

        mUpToTopView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils.smoothScrollToPositionWithOffset(mZoneRv, 0, 0)
            }
        })

    }

    override fun initDatas() {
        if (!NetworkUtils.isConnected(this)) {
            mNoNetContainer.visibility = View.VISIBLE
            tvbutton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mNoNetContainer.visibility = View.GONE
                    // A retry runs the whole check again, so the panel reappears if the device is
                    // still offline.
                    initDatas()
                }
            })
            return
        }
        mZoneRll.visibility = View.GONE
        showLoadingDialog()
        loadData(type, true)
    }

    override fun getPageName(): String {
        return if (type == BOY_ZONE) "男生专区" else "女生专区"
    }

    fun loadData(type: Int, loadSlide: Boolean = false) {
    }

    fun loadMore(page: Int) {
    }

    private fun showUpToTopFab() {
        mUpToTopView.visibility = View.VISIBLE
    }

    private fun hideUpToTopFab() {
        mUpToTopView.visibility = View.GONE
    }

    override fun finish() {
        // Plays the exit animation on every close, including the title's back action.
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object {

        const val GIRL_ZONE = 0
        const val BOY_ZONE = 1


        var ZONE_TYPE = "ZONE_TYPE"
            private set

        /**
         * A null activity is ignored.
         */
        fun invoke(context: Activity?, type: Int) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, ZoneActivity::class.java).putExtra(ZONE_TYPE, type))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
}
