/*
 * Shows one snatch entry's goods, progress and the user's participation numbers in a dialog. When
 * the entry's status is 3, it shows a winner panel; otherwise it shows an opening-time panel.
 * onCreate fills the fields from snatchBean, then starts two BookApi requests. One fills winner
 * details when status is 3; the other loads the user's numbers into a three-column grid. numList
 * keeps the full list while numAdapter shows either the first six numbers or all of them, toggled
 * through mMoreTv.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.SnatchNumResp
import com.ixdatia.browser.bean.SnatchResp
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.ScreenUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.dialog_snatch_win.*

class SnatchWinDialog(val activity: Activity, private val snatchBean: SnatchResp.SnatchBean) : Dialog(activity), View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature must be requested before content is set, so this precedes
        // super.onCreate and setContentView; the transparent background lets the layout supply its
        // own shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_snatch_win)

        // A null status or any value other than 3 falls to the opening-time panel.
        if (snatchBean.status != null && 3 == snatchBean.status!!) {
            winLayout.visibility = View.VISIBLE
            timeLayout.visibility = View.GONE
            snatchBean.id?.let { getWinnerInfo(it) }
        } else {
            winLayout.visibility = View.GONE
            timeLayout.visibility = View.VISIBLE
            setOpenTime()
        }

        numAdapter.bindToRecyclerView(mRecyclerView)
        ImgLoader.loadGoodsCover(mGoodsImg, snatchBean.image_url)
        mPeriodsTv.text = snatchBean.periods_name
        mGoodsTitle.text = snatchBean.title
        mGoodsCoin.text = "${snatchBean.total_coin}"
        mGoodsJoin.text = "已参与 ${snatchBean.user_partake}份"

        // Integer percentage: fulfil_number 37 of total_number 120 gives 3700 / 120 = 30; a zero
        // total shows 0 instead of dividing by zero.
        mProgress.setProgress(if (snatchBean.total_number != 0) snatchBean.fulfil_number * 100 / snatchBean.total_number else 0)

        mClose.setOnClickListener(this)
        mMoreTv.setOnClickListener(this)

        // A null id returns here, so no number request is made and the grid stays empty.
        getSnatchNum(snatchBean.id ?: return)
    }

    override fun onClick(v: View?) {
        if (v == mClose) {
            dismiss()
        } else if (v == mMoreTv) {
            // The button's own label is the toggle state: matching this text expands to the full
            // list, anything else collapses.
            if ("查看更多" == mMoreTv.text.toString()) {
                mMoreTv.text = "收起"
                numAdapter.replaceData(numList)
            } else {
                mMoreTv.text = "查看更多"
                // Lists of six or fewer are left as shown when collapsing.
                if (numList.size > 6)
                    numAdapter.replaceData(numList.subList(0, 6))
            }
        }
    }

    private fun setOpenTime() {

        // open_time is read by position: characters 0–10 for the day, 11–13 for the hour and 14–16
        // for the minute, so anything shorter than 16 characters leaves the layout's text
        // untouched.
        if ((snatchBean.open_time?.length ?: 0) < 16) return

        mTimeDayTv.text = snatchBean.open_time?.substring(0, 10)
        mHourTv.text = snatchBean.open_time?.substring(11, 13)
        mMinTv.text = snatchBean.open_time?.substring(14, 16)
    }

    // Full number list from the latest successful response; empty until then.
    var numList: List<Int> = emptyList()
    val numAdapter = NumAdapter()

    private fun getSnatchNum(id: Int) {
        BookApi.getInstance().getSnatchNum(id)
                .subscribe(object : SimpleEasySubscriber<SnatchNumResp>() {
                    override fun onSuccess(resp: SnatchNumResp) {
                        if (FunUtils.isSuccess(resp.code)) {
                            numList = resp.result ?: emptyList()
                            // The grid and its spacing are set up only once data arrives.
                            mRecyclerView.layoutManager = GridLayoutManager(activity, 3)
                            mRecyclerView.addItemDecoration(itemDecoration)
                            numAdapter.replaceData(numList)
                            // With more than six numbers, for example 10, only the first six are
                            // shown and the expand button appears.
                            if (numList.size > 6) {
                                numAdapter.replaceData(numList.subList(0, 6))
                                mMoreTv.visibility = View.VISIBLE
                            } else {
                                numAdapter.replaceData(numList)
                                mMoreTv.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    private fun getWinnerInfo(id: Int) {
        BookApi.getInstance().getWinnerInfo(id)
                .subscribe(object : SimpleEasySubscriber<SnatchResp>() {
                    override fun onSuccess(resp: SnatchResp) {
                        if (FunUtils.isSuccess(resp.code)) {
                            // result may be null, so each field is read through a safe call.
                            val info = resp.result
                            ImgLoader.loadAvatar(mHeadImg, info?.avatar)
                            mJoinTitle.text = snatchBean.periods_name + " " + snatchBean.title
                            mWinNumTv.text = "${info?.lucky_number}"
                            mWinJoinTv.text = "${info?.user_partake}"
                            mTimeTv.text = "揭晓时间： " + snatchBean.open_time
                        }
                    }
                })
    }

    // Adds 15dp of bottom spacing under each grid item when the parent is present.
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent?.getChildAdapterPosition(view)
            position?.let { outRect?.bottom = ScreenUtils.dpToPxInt(15f) }
        }
    }

    // Binds each number as text into mTvNum of one grid cell.
    inner class NumAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_snatch_num1) {

        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.setText(R.id.mTvNum, item.toString())
        }
    }
}
