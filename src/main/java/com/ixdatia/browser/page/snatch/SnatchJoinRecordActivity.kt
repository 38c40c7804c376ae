/*
 * Shows the user's snatch participation records as a paged list inside a pull-to-refresh layout.
 * configViews wires up the title bar, the list adapter and the refresh listener. initDatas then
 * loads page one, and the pull-down and load-more gestures go through getRecordList, which fetches
 * the page held in pageIndex and passes good responses to updateData. updateData replaces or
 * appends rows and advances pageIndex. A SnatchJoinEvent only sets a flag, and the next onResume
 * reloads the first page. SnatchAdapter draws each record according to its status code, and
 * NumAdapter lists the user's numbers with the lucky one in red.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.SnatchRecordResp
import com.ixdatia.browser.bean.support.SnatchJoinEvent
import com.ixdatia.browser.commonViews.HorizontalProgressBarWithNumber
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.main.mine.ServerDialog
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//参与记录
class SnatchJoinRecordActivity : BaseActivity() {

    /**
     * Set by join when a SnatchJoinEvent arrives and cleared by onResume just before it reloads.
     * It is public, so it can also be set from outside this class.
     */
    var isRefreshSnatchJoin = false

    private var mAdapter: SnatchAdapter? = null
    /**
     * One-based number of the next page to request. getRecordList resets it to 1 on refresh, and
     * updateData raises it by one for each page it accepts. After the first load it is 2, so the
     * first load-more asks for page 2.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.view_recyclerview
    }

    override fun getPageName(): String {
        return "吃鸡参与记录页面"
    }

    override fun configViews() {
        findViewById<TitleView>(R.id.mTitleBar).visibility = View.VISIBLE
        findViewById<TitleView>(R.id.mTitleBar).setShowLine(true)
        findViewById<TitleView>(R.id.mTitleBar).setTitle("参与记录")
        findViewById<TitleView>(R.id.mTitleBar).setOnClickLeftListener {finish()}
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = SnatchAdapter()
        // updateData writes into mAdapter through null-safe calls, so the adapter has to exist and
        // be bound here for fetched rows to appear; the empty layout set below shows while the
        // list has no rows.
        mAdapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.mRecyclerView))
        val emptyView = LayoutInflater.from(this).inflate(R.layout.view_no_data, null)
        mAdapter?.setEmptyView(emptyView)
        // Pull-down restarts from page 1, while load-more requests whatever pageIndex holds at
        // that moment.
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getRecordList(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRecordList(false)
            }
        })
    }

    override fun initDatas() {
        // Passing isFirst sends the response to the branch of updateData that fills the list at
        // once, with no 600 ms delay and no success toast.
        getRecordList(true, true)
    }

    private fun getRecordList(isRefresh: Boolean, isFirst: Boolean = false) {
        if (isRefresh) pageIndex = 1
        BookApi.getInstance()
                .getSnatchRecord(pageIndex)
                .subscribe(object : EmptySubscriber<SnatchRecordResp>() {
                    override fun onSuccess(t: SnatchRecordResp) {
                        super.onSuccess(t)
                        // On a failing code the message is shown and the refresh layout is stopped.
                        // pageIndex and the list stay as they were.
                        if (ResponseChecker.isOk(t.code)) updateData(t, isRefresh, isFirst)
                        else {
                            ToastUtils.showShort(t.message)
                            if (isRefresh) findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                            else findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                        }
                    }

                    // A transport failure only stops the spinning indicator; pageIndex and the
                    // rows are left unchanged, so the same page is requested again next time.
                    override fun onFailure(message: String?) {
                        if (isRefresh) findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                        else findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    }
                })
    }

    private fun updateData(resp: SnatchRecordResp, isRefresh: Boolean, isFirst: Boolean) {
        // The initial load, including the reload from onResume, fills the list and clears the
        // no-more-data state without finishing a refresh. pageIndex then moves from 1 to 2.
        if (isFirst) {
            findViewById<SmartRefreshLayout>(R.id.mRefresh).setNoMoreData(false)
            resp.result?.list?.let { mAdapter?.setNewData(it) }
            pageIndex++
            return
        }

        // A missing result counts as one page. With total_page 3, pages 1 to 3 are accepted first;
        // the next load-more then requests page 4, finds 3 < 4, shows the no-more-data state and
        // returns without raising pageIndex.
        val totalPage = resp.result?.total_page ?: 1
        if (isRefresh) {
            // Finishing the refresh and swapping in the rows wait 600 ms, but the pageIndex
            // increment below runs right away. setNoMoreData(false) enables load-more again after
            // an earlier end of data.
            findViewById<SmartRefreshLayout>(R.id.mRefresh).postDelayed({
                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.mRefresh).setNoMoreData(false)
                ToastUtils.showShort("刷新成功")
                resp.result?.list?.let { mAdapter?.setNewData(it) }
            }, 600)
        } else if (totalPage < pageIndex) {
            findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMoreWithNoMoreData()
            ToastUtils.showShort("没有更多数据")
            return
        } else {
            // Appending the new page also waits 600 ms, while pageIndex advances immediately.
            findViewById<SmartRefreshLayout>(R.id.mRefresh).postDelayed({
                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                resp.result?.list?.let { mAdapter?.addData(it) }
            }, 600)
        }
        pageIndex++
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the reload, so a later resume with no new event does not
        // fetch again.
        if (isRefreshSnatchJoin) {
            isRefreshSnatchJoin = false
            initDatas()
        }
    }

    /**
     * Runs on the main thread and only marks the list as stale; the fetch itself is deferred to
     * the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: SnatchJoinEvent) {
        isRefreshSnatchJoin = true
    }

    /**
     * Recycled rows keep the visibilities and listeners of earlier records. For that reason, each
     * branch of the status when below sets the running and history layouts, the win image and the
     * again text, and the customer-service text is reset before the branch.
     */
    inner class SnatchAdapter : BaseQuickAdapter<SnatchRecordResp.RecordResult.RecordList, BaseViewHolder>(R.layout.item_snatch_join) {
        override fun convert(helper: BaseViewHolder, item: SnatchRecordResp.RecordResult.RecordList) {
            helper.setText(2131231295, item.u_status_name)
                    .setText(2131231222, item.periods_name + " " + item.title)
                    .setText(2131231397, item.user_partake.toString())
                    .setText(2131231207, item.user_partake.toString())
                    .setText(2131231398, item.lucky_number.toString())

            val mNumRv = helper.getView<RecyclerView>(2131231285)
            val mMoreTv = helper.getView<TextView>(2131231259)
            val statusTv = helper.getView<TextView>(2131231295)
            val mAgainTv = helper.getView<TextView>(2131231097)
            val mHistoryTimeTv = helper.getView<TextView>(2131231209)
            val mLXKFTv = helper.getView<TextView>(2131231225)
            val mWinImg = helper.getView<ImageView>(2131231396)
            val icon = helper.getView<SimpleDraweeView>(2131231198)
            val mProgress = helper.getView<HorizontalProgressBarWithNumber>(2131231300)
            val luckLayout = helper.getView<LinearLayout>(R.id.luckLayout)
            val runningLayout = helper.getView<LinearLayout>(2131231490)
            val historyLayout = helper.getView<RelativeLayout>(2131230937)
            // A null lucky list becomes empty, which hides the lucky layout.
            val list = item.user_lucky_list ?: arrayListOf()
            // A new five-column GridLayoutManager and a new NumAdapter are created on each bind.
            // The NumAdapter receives this row's lucky_number so that it can highlight it.
            mNumRv.layoutManager = GridLayoutManager(this@SnatchJoinRecordActivity, 5)
            val mNumAdapter = NumAdapter(item.lucky_number)
            mNumAdapter.bindToRecyclerView(mNumRv)
            mNumAdapter.setNewData(list)
            if (list.isEmpty()) luckLayout.visibility = View.GONE
            else luckLayout.visibility = View.VISIBLE

            // The cut depends on user_partake, not on the list size. With user_partake 15 and 12
            // numbers, the first 10 are shown along with the more text. With user_partake 8, all
            // numbers are shown and the more text is hidden. The more text opens DialogUtils.show
            // with the whole record.
            if (item.user_partake > 10) {
                mNumAdapter.setNewData(list.subList(0, minOf(10, list.size)))
                mMoreTv.visibility = View.VISIBLE
            } else {
                mNumAdapter.setNewData(list)
                mMoreTv.visibility = View.GONE
            }
            mMoreTv.setOnClickListener { DialogUtils.show(this@SnatchJoinRecordActivity, item) }
            mLXKFTv.setOnClickListener { ServerDialog(this@SnatchJoinRecordActivity).show() }
            ImgLoader.loadGoodsCover(icon, item.image_url)
            mAgainTv.setOnClickListener {
                // Taps are ignored unless the view is VISIBLE; status 4 sets it to INVISIBLE.
                if (mAgainTv.visibility == View.VISIBLE) SnatchInfoActivity(this@SnatchJoinRecordActivity, item.id)
            }
            // Hidden by default; only status 3 shows it.
            mLXKFTv.visibility = View.GONE
            // Statuses 2 and 3 show the history layout with the lose or win image and the open
            // time. Status 4 shows the running layout with a full bar. Any other code shows the
            // running layout with a bar computed from fulfil_number and total_number.
            when (item.u_tatus) {
                2 -> { //未中奖
                    runningLayout.visibility = View.GONE
                    historyLayout.visibility = View.VISIBLE
                    mWinImg.visibility = View.VISIBLE
                    mAgainTv.visibility = View.VISIBLE
                    mWinImg.setBackgroundResource(R.drawable.ic_snatch_unwin)
                    statusTv.setBackgroundResource(R.drawable.shap_snatch_unwin_periods)
                    mHistoryTimeTv.text = "开奖时间：" + item.open_time
                }
                3 -> { //已中奖
                    runningLayout.visibility = View.GONE
                    historyLayout.visibility = View.VISIBLE
                    mWinImg.visibility = View.VISIBLE
                    mAgainTv.visibility = View.VISIBLE
                    mWinImg.setBackgroundResource(R.drawable.ic_snatch_win)
                    statusTv.setBackgroundResource(R.drawable.shap_snatch_win_periods)
                    mHistoryTimeTv.text = "开奖时间：" + item.open_time
                    mLXKFTv.visibility = View.VISIBLE
                }
                4 -> { //已揭晓
                    runningLayout.visibility = View.VISIBLE
                    historyLayout.visibility = View.GONE
                    mWinImg.visibility = View.GONE
                    statusTv.setBackgroundResource(R.drawable.shap_snatch_win_periods)
                    mProgress.progress = 100
                    mAgainTv.visibility = View.INVISIBLE
                    mHistoryTimeTv.text = "揭晓时间：" + item.open_time
                }
                else -> {
                    runningLayout.visibility = View.VISIBLE
                    historyLayout.visibility = View.GONE
                    mWinImg.visibility = View.GONE
                    mAgainTv.visibility = View.VISIBLE
                    statusTv.setBackgroundResource(R.drawable.shap_snatch_win_periods)
                    // Integer percentage, guarded against a zero total. A record that has started
                    // always shows at least 1: 3 of 1000 gives 300 / 1000 = 0, which is raised to
                    // 1, while 450 of 1000 gives 45.
                    val progress = if (item.total_number == 0) 0 else (item.fulfil_number * 100) / item.total_number
                    mProgress.progress = if (item.fulfil_number > 0 && progress < 1) 1 else progress
                }
            }
        }
    }

    /**
     * The text colour is set in both branches so that a recycled cell does not keep red from an
     * earlier number. Matching is by exact equality with luckyNumber.
     */
    inner class NumAdapter(private val luckyNumber: Int) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_snatch_num) {

        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.setText(2131231287, item.toString())
            val numTv = helper.getView<TextView>(2131231287)
            if (item == luckyNumber) numTv.setTextColor(resources.getColor(R.color.red))
            else numTv.setTextColor(resources.getColor(R.color._666666))
        }
    }

    companion object Factory {
        /**
         * Called as SnatchJoinRecordActivity(activity). When UserManager reports no login, it
         * opens LoginActivity instead of this page, using the same slide-in transition.
         */
        operator fun invoke(context: Activity) {
            if (!UserManager.isLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            } else {
                context.startActivity(Intent(context, SnatchJoinRecordActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
