/*
 * Shows the user's exchange records as a list with pull-to-refresh. configViews sets up the title
 * bar, the adapter with its empty view, and the refresh layout. initDatas starts the first fetch,
 * and each pull-to-refresh starts another; both go through getExchangeList, which replaces all
 * adapter data when the response code is OK. Each row shows the goods name, status, coin cost,
 * cover and shipping details, plus a button that copies the tracking number. Calling the
 * companion's invoke opens this screen only when UserManager.isPhone() is true; otherwise it opens
 * the login screen.
 */
package com.ixdatia.browser.page.exchange

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.ExchangeListResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 我的兑换
 */
class MyExchangeActivity : BaseActivity() {

    /**
     * Assigned in configViews; the fetch callbacks read it, so a response arriving before
     * configViews has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ExchangeAdapter

    override fun configViews() {
        findViewById<TitleView>(R.id.mTitleBar).run {
            visibility = View.VISIBLE
            setTitle("我的兑换")
            setShowLine(true)
            setOnClickLeftListener { finish() }
        }

        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(this@MyExchangeActivity)
            mAdapter = ExchangeAdapter().apply {
                bindToRecyclerView(this@run)
                val empty = LayoutInflater.from(this@MyExchangeActivity).inflate(R.layout.view_no_data, null)
                setEmptyView(empty)
            }
        }

        findViewById<SmartRefreshLayout>(R.id.mRefresh).run {
            // The request takes no page argument, so load-more stays off and onLoadMore is left
            // empty; each fetch replaces the whole list.
            setEnableLoadMore(false)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getExchangeList(true)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                }
            })
        }
    }

    override fun initDatas() {
        getExchangeList()
    }

    override fun getLayoutId(): Int {
        return R.layout.view_recyclerview
    }

    override fun getPageName(): String {
        return "我的兑换"
    }

    /**
     * isRefresh is false for the first load and true only from pull-to-refresh. It decides whether
     * the indicator is stopped and whether the success toast is shown.
     */
    private fun getExchangeList(isRefresh: Boolean = false) {
        BookApi.getInstance().exchangeList
                .subscribe(object : EmptySubscriber<ExchangeListResp>() {
                    override fun onFailure(message: String?) {
                        // Only a pull-to-refresh starts the indicator, so a failed first load
                        // changes nothing on screen and the adapter keeps its current rows.
                        if (isRefresh) findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onSuccess(goods: ExchangeListResp) {
                        // A response with a non-OK code is treated like a failure: the indicator
                        // stops and the data is left as it was.
                        if (!ResponseChecker.isCodeOk(goods.code)) {
                            if (isRefresh) findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                            return
                        }
                        if (isRefresh) {
                            // The toast, stopping the indicator and swapping in new data all wait
                            // 600 ms, so they happen together after the delay rather than as soon
                            // as the response arrives.
                            findViewById<SmartRefreshLayout>(R.id.mRefresh).postDelayed({
                                ToastUtils.showShort("刷新成功")
                                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                                val list = goods.result
                                // A null result keeps the current rows. An empty list clears them,
                                // so the empty view set in configViews appears.
                                if (list != null) {
                                    mAdapter.setNewData(list)
                                }
                            }, 600)
                        } else {
                            val list = goods.result
                            if (list != null) {
                                mAdapter.setNewData(list)
                            }
                        }
                    }
                })
    }

    /**
     * Declared inner so convert can reach the activity's resources and getSystemService.
     */
    inner class ExchangeAdapter : BaseQuickAdapter<ExchangeListResp.ExchangeInfo, BaseViewHolder>(R.layout.item_exchange) {
        override fun convert(helper: BaseViewHolder, item: ExchangeListResp.ExchangeInfo) {
            helper.setText(R.id.mGoodsNameTv, item.goods_name)
                    .setText(R.id.mStateTv, item.status_name)
                    .setText(R.id.mPriceTv, "消耗:${item.coin}酷币")
                    .setText(R.id.mExpressTv, "${item.express_name}: ${item.express_number}")
            val simpleDraweeView = helper.getView<SimpleDraweeView>(R.id.mCover)
            ImgLoader.loadBookCover(simpleDraweeView, item.goods_image)
            val mStateTv = helper.getView<TextView>(R.id.mStateTv)
            val mExpressTv = helper.getView<TextView>(R.id.mExpressTv)
            val mExpressRl = helper.getView<RelativeLayout>(R.id.mExpressRl)
            // The shipping row is hidden when the tracking number is null or empty, and shown
            // otherwise.
            if (TextUtils.isEmpty(item.express_number)) {
                mExpressRl.visibility = View.GONE
            } else {
                mExpressRl.visibility = View.VISIBLE
            }
            // A status of 2 colours the status text green; every other value, including unknown
            // ones, colours it red.
            if (item.status != 2) {
                mStateTv.setTextColor(resources.getColor(R.color.red))
            } else {
                mStateTv.setTextColor(resources.getColor(R.color._21BC73))
            }
            helper.getView<Button>(R.id.mExchange)
                    .setOnClickListener {
                        // Puts this row's express_number on the clipboard. Because the listener is
                        // set again on each bind, a recycled view always copies the item it
                        // currently shows.
                        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.text = item.express_number
                        ToastUtils.showShort("复制到剪贴板")
                    }
        }

    }

    companion object Factory {

        /**
         * The operator lets callers write MyExchangeActivity(activity). Both branches use the same
         * slide-in transition, and no destination is remembered when the user is sent to login.
         */
        operator fun invoke(context: Activity) {
            if (!UserManager.isPhone()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                return
            }
            context.startActivity(Intent(context, MyExchangeActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
}
