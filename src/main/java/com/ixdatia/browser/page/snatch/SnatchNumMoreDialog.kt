/*
 * Shows a dialog with the details of one snatch record and the grid of numbers held in it.
 * onCreate fills the header from the passed record and picks one of four layouts from its u_tatus
 * value. It then calls getSnatchNum, which fetches the numbers and fills a five-column grid
 * through NumAdapter, with the lucky number shown in red. The top-level DialogUtils.show extension
 * is the entry point that builds and shows the dialog.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.SnatchNumResp
import com.ixdatia.browser.bean.SnatchRecordResp
import com.ixdatia.browser.commonViews.HorizontalProgressBarWithNumber
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ScreenUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader

/**
 * The record passed in is the only source for the header, the status layout and the number
 * request; nothing in it is reloaded.
 */
class SnatchNumMoreDialog(
    val activity: Activity,
    private val goodsInfo: SnatchRecordResp.RecordResult.RecordList
) : Dialog(activity) {

    private var index: Int = 0
    private val item_num = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature is requested before super.onCreate and setContentView, since
        // Android rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_snatch_num_more)
        setCanceledOnTouchOutside(true)

        findViewById<View>(R.id.view_line).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.mClose).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.mPeriodsTv).text = goodsInfo.u_status_name
        findViewById<TextView>(R.id.mJoinTitle).text = goodsInfo.periods_name + " " + goodsInfo.title
        findViewById<TextView>(R.id.mWinJoinTv).text = goodsInfo.user_partake.toString()
        findViewById<TextView>(R.id.mWinNumTv).text = goodsInfo.lucky_number.toString()
        findViewById<TextView>(R.id.mHistoryJoinTv).text = goodsInfo.user_partake.toString()

        // The scroll area gets a fixed height of 200dp so that a long number list scrolls inside
        // the dialog.
        var layoutParams = findViewById<NestedScrollView>(R.id.mScrollView).layoutParams
        layoutParams.height = ScreenUtils.dpToPx(200f).toInt()
        findViewById<NestedScrollView>(R.id.mScrollView).layoutParams = layoutParams
        findViewById<TextView>(R.id.mMoreTv).visibility = View.GONE
        findViewById<TextView>(R.id.mLXKFTv).visibility = View.GONE


        ImgLoader.instance.loadGoodsCover(findViewById<SimpleDraweeView>(R.id.mGoodsImg), goodsInfo.image_url)

        // The button opens the info screen for the same goods id and does not dismiss this dialog.
        findViewById<TextView>(R.id.mAgainTv).setOnClickListener {
            SnatchInfoActivity.Factory.invoke(activity, goodsInfo.id)
        }
        // Statuses 2 and 3 share the history layout and differ only in their drawables; 4 and
        // every other value use the running layout with the progress bar.
        when (goodsInfo.u_tatus) {
            2 -> {
                /**未中奖**/
                findViewById<LinearLayout>(R.id.runningLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.historyLayout).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mWinImg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAgainTv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mWinImg).setBackgroundResource(R.drawable.ic_snatch_unwin)
                findViewById<TextView>(R.id.mPeriodsTv).setBackgroundResource(R.drawable.shap_snatch_unwin_periods)
                findViewById<TextView>(R.id.mHistoryTimeTv).text = "开奖时间：" + goodsInfo.open_time
            }
            3 -> {
                /**已中奖**/
                findViewById<LinearLayout>(R.id.runningLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.historyLayout).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mWinImg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAgainTv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mWinImg).setBackgroundResource(R.drawable.ic_snatch_win)
                findViewById<TextView>(R.id.mPeriodsTv).setBackgroundResource(R.drawable.shap_snatch_win_periods)
                findViewById<TextView>(R.id.mHistoryTimeTv).text = "开奖时间：" + goodsInfo.open_time
            }
            4 -> {
                /**等待揭晓**/
                findViewById<LinearLayout>(R.id.runningLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.historyLayout).visibility = View.GONE
                findViewById<ImageView>(R.id.mWinImg).visibility = View.GONE
                findViewById<TextView>(R.id.mPeriodsTv).setBackgroundResource(R.drawable.shap_snatch_win_periods)
                // In this state the bar is forced to full and the again button is INVISIBLE, so it
                // keeps its space in the layout.
                findViewById<HorizontalProgressBarWithNumber>(R.id.mProgress).setProgress(100)
                findViewById<TextView>(R.id.mAgainTv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.mHistoryTimeTv).text = "揭晓时间：" + goodsInfo.open_time
            }
            else -> {
                /**进行中**/
                findViewById<LinearLayout>(R.id.runningLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.historyLayout).visibility = View.GONE
                findViewById<ImageView>(R.id.mWinImg).visibility = View.GONE
                findViewById<TextView>(R.id.mAgainTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mPeriodsTv).setBackgroundResource(R.drawable.shap_snatch_win_periods)
                // Integer division truncates, and a total of 0 gives 0 with no division, for
                // example 250 of 500 gives 50 and 3 of 500 gives 0.
                val percent =
                    if (goodsInfo.total_number == 0) 0 else goodsInfo.fulfil_number * 100 / goodsInfo.total_number
                // show at least 1% once anything has been taken
                val progress =
                    if (goodsInfo.fulfil_number > 0 && percent < 1)
                        1 else percent
                findViewById<HorizontalProgressBarWithNumber>(R.id.mProgress).setProgress(progress)
            }
        }

        // The request runs only after the views are set up, because the success callback looks
        // them up with findViewById.
        getSnatchNum(goodsInfo.id, goodsInfo.lucky_number)
    }

    /**
     * The dialog gets the numbers for one snatch id, and luckyNumber marks which cell is
     * highlighted.
     */
    private fun getSnatchNum(id: Int, luckyNumber: Int) {
        BookApi.getInstance()
            .getSnatchNum(id)
            .subscribe(object : EmptySubscriber<SnatchNumResp>() {
                override fun onSuccess(resp: SnatchNumResp) {
                    // If the response code is not a success, nothing is built, so the grid stays
                    // empty and no message is shown.
                    if (ResponseChecker.instance.isSuccess(resp.code)) {
                        val result = resp.result
                        findViewById<RecyclerView>(R.id.mNumRv).apply {
                            layoutManager = GridLayoutManager(activity, 5)
                        }
                        // A new adapter is bound on each success, and a null result leaves it
                        // empty.
                        val adapter = NumAdapter(luckyNumber).apply {
                            bindToRecyclerView(findViewById(R.id.mNumRv))
                        }
                        result?.let { adapter.addData(it) }
                    }
                }
            })
    }

    /**
     * The adapter is inner so that it can reach the dialog's activity for color resources.
     */
    inner class NumAdapter(private val luckyNumber: Int) :
        BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_snatch_num) {

        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.setText(R.id.mNumTv, item.toString())
            val tvNum = helper.getView<TextView>(R.id.mNumTv)
            // Both branches set the color because view holders are reused, so without the else a
            // recycled cell could stay red.
            if (item == luckyNumber) {
                tvNum.setTextColor(activity.resources.getColor(R.color.red))
            } else {
                tvNum.setTextColor(activity.resources.getColor(R.color._666666))
            }
        }
    }
}

/**
 * DialogUtils.show(activity, record): all numbers of one snatch participation (written here, beside
 * the dialog, so DialogUtils does not depend on the snatch screens).
 */
fun DialogUtils.Companion.show(activity: Activity, record: SnatchRecordResp.RecordResult.RecordList) {
    // The dialog is built and shown at once, so every call opens a new instance.
    SnatchNumMoreDialog(activity, record).show()
}
