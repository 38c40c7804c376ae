/*
 * Shows a share sheet anchored to the bottom of the screen at full width, with share targets in a
 * five-column grid driven by ShareItemAdapter. onCreate sets up the window, inflates the layout,
 * builds the adapter from the constructor's url, title, description and image, and then fills it
 * through initItem.
 */
package com.ixdatia.browser.page.share

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.ixdatia.browser.R
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareDialog constructor(var activity: Activity, var url: String = "", var title: String = "", var des: String = "", var shareImg: String = "") : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before setContentView, so all window setup comes before
        // the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.bottom_menu_animation)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        val lp = window.attributes
        // The 0.4 dim level only takes effect once FLAG_DIM_BEHIND is added below.
        lp.dimAmount = 0.4f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        mShareItemAdapter = ShareItemAdapter(activity, url, title, des, shareImg, this)
        findViewById<RecyclerView>(R.id.mShareItem).let {
            // Five columns, so the five targets set in initItem fill exactly one row.
            it.layoutManager = GridLayoutManager(it.context, 5)
            it.adapter = mShareItemAdapter
        }
        initItem()
    }

    /**
     * Stays null until onCreate assigns it.
     */
    var mShareItemAdapter: ShareItemAdapter? = null

    private fun initItem() {
        mShareItemAdapter?.setData(mutableListOf(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA))

    }
}
