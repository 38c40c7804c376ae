/*
 * Shows recommended books in a dialog over the reading page. onCreate sizes the window, creates
 * the adapter, and starts two recommendation requests for mtypesId. Each result goes into its own
 * adapter section whenever it arrives, in either order. show and dismiss start and stop the
 * status-bar styling.
 */
package com.ixdatia.browser.page.read.readmore

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.SearchResultResp
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.subscriber.EmptySubscriber

/**
 * 内容页里推荐书籍的列表Dialog
 */
class ReadMoreDialog(activity: Activity, typesId: Int, lastIndex: Int, chapterName: String) : Dialog(activity) {
    var mRv: RecyclerView? = null
    var mAdapter: ReadMoreAdapter? = null
    var mtypesId: Int = typesId
    var mContext: Activity = activity
    var mLastIndex: Int = lastIndex
    var mChapterName: String = chapterName

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_read_more)
        val dm = DisplayMetrics()
        mContext.windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Width is 85% of the screen, truncated, and height is the full screen height; on a
        // 1080-pixel-wide display the dialog is 918 pixels wide.
        window.setLayout((width * 0.85).toInt(), height)
        // Anchoring top-right leaves the uncovered 15% of the width on the left.
        window.setGravity(Gravity.TOP or Gravity.RIGHT)

        val lp = window?.attributes
        // 设置背景不变暗
        lp?.dimAmount = 0f
        window!!.attributes = lp

        mRv = findViewById(R.id.rv_read_more)
        mAdapter = ReadMoreAdapter(mContext, mRv, this)
        mRv?.adapter = mAdapter
        // A second argument of 1 fills the similar-books section; a null response or null result
        // leaves the section unchanged.
        BookApi.getSearchInstance().allLikeRecommend(mtypesId, 1).subscribe(object : EmptySubscriber<SearchResultResp>() {
            override fun onSuccess(t: SearchResultResp?) {
                t?.result?.let {
                    mAdapter?.setSimilarBook(it)
                }
            }
        })
        // The same request with 0 fills the all-read section, independently of the first call.
        BookApi.getSearchInstance().allLikeRecommend(mtypesId, 0).subscribe(object : EmptySubscriber<SearchResultResp>() {
            override fun onSuccess(t: SearchResultResp?) {
                t?.result?.let {
                    mAdapter?.setAllRead(it)
                }
            }
        })
        mAdapter?.setEventListener(object : ReadMoreAdapter.EventListener {
            // The dialog closes first, then MainActivity is opened from the host activity.
            override fun onClickShujia() {
                dismiss()
                MainActivity.start(mContext, null)
            }
        })
    }

    fun notifyAdInfo() {
        // Refreshes only adapter position 1.
        mAdapter?.notifyItemChanged(1)
    }

    fun readThemeChange() {
        // Rebinds every row so the list redraws after a reading theme change.
        mAdapter?.notifyDataSetChanged()
    }

    override fun show() {
        super.show()
        // The status-bar setup is tagged "readmore" and applied once the dialog is visible;
        // dismiss destroys it.
        ImmersionBar.with(mContext, this, "readmore").statusBarDarkFont(true).init()
    }

    override fun dismiss() {
        super.dismiss()
        ImmersionBar.with(mContext).destroy()
    }
}
