/*
 * Shows the signed-in user's reading earnings: a summary header plus a paged list of coin records,
 * or a login prompt when nobody is signed in. Each onResume checks login state; when signed in it
 * calls readProfit for the header texts and loadPage(1) for the first list page. After that,
 * load-more asks for pageIndex+1. The summary views live in an inflated list header, so the
 * findViewById override searches that header when the content view has no match.
 */
package com.ixdatia.browser.page.readearnings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.ProfitListResp
import com.ixdatia.browser.bean.ReadProfitResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.wallet.WalletActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DateUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.act_read_earnings.*
import kotlinx.android.synthetic.main.lt_earnings_top.*

class ReadEarningsAct : BaseActivity() {

    lateinit var earningsAdapter: EarningsAdapter
    // Holds the page_index the server returned for the last successful page, not the page that was
    // requested. It stays 0 until a page arrives.
    var pageIndex = 0
    // Empty list given to the adapter so that it clears its rows and shows its empty view.
    var dataNull:List<ProfitListResp.ResultBean.ListBean> = emptyList()
    // Set in configViews when the header is inflated; the findViewById fallback searches it.
    private var header: View? = null

    override fun getLayoutId(): Int {
        return R.layout.act_read_earnings
    }

    override fun configViews() {
        titleBar.setTitle("阅读收益")
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener{
            override fun onLeftClick() {
                finish()
            }
        })
        rvEarnings.layoutManager = LinearLayoutManager(this@ReadEarningsAct)
        // Binding to the RecyclerView before setting the empty view and header lets the adapter
        // place both views in that list.
        earningsAdapter = EarningsAdapter().apply {
            bindToRecyclerView(rvEarnings)
            setEmptyView(R.layout.act_read_profit_emptydata)
            //头布局
            setHeaderView(LayoutInflater.from(this@ReadEarningsAct).inflate(R.layout.lt_earnings_top, null).also { header = it })
        }
        srlEarnings.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadPage(pageIndex+1)
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
        tvLogin.setOnClickListener {
            //登录
            LoginActivity.invoke(this@ReadEarningsAct)
        }
        tvMineWallet.setOnClickListener {
            WalletActivity.invoke(this@ReadEarningsAct)
        }
    }

    override fun initDatas() {

    }

    // The lt_earnings_top views sit in the list's header, outside the content view until the list
    // lays out, so lookups fall back to the header.
    override fun <T : View> findViewById(id: Int): T? = super.findViewById(id) ?: header?.findViewById(id)
    
    // Fills the header only when a result exists and the code passes the check. In each rule
    // sentence, only the coin amount is colored red. For read_coin 10, the span starts where
    // "10酷币" first occurs and covers its 4 characters.
    fun readProfit() {
        BookApi.getInstance().readProfit.subscribe(object : EmptySubscriber<ReadProfitResp>() {
            override fun onSuccess(t: ReadProfitResp) {
                t.result?.let {
                    if(ResponseChecker.check(t.code)){
                        tvTotalCoin.text = "${it.today_coin}酷币"
                        var des = String.format("阅读30秒最高获得%s酷币（次日0点刷新）", it.read_coin)
                        var spStart = des.indexOf("${it.read_coin}酷币", 0, false)
                        var style = SpannableString(des).apply {
                            setSpan(ForegroundColorSpan(Color.parseColor("#C62D35")), spStart, spStart + "${it.read_coin}酷币".length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        tvReadSkill.text = style
                        des = String.format("当天阅读时长满60分钟，额外赠送%s酷币", it.read60_coin)
                        spStart = des.indexOf("${it.read60_coin}酷币", 0, false)
                        style = SpannableString(des).apply {
                            setSpan(ForegroundColorSpan(Color.parseColor("#C62D35")), spStart, spStart + "${it.read60_coin}酷币".length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        tvExtraCoin.text = style
                    }
                }
            }
        })
    }

    // A result whose page_index is 1 replaces the list, and any other page is appended. Load-more
    // is switched off once total_page ≤ page_index; for example, with total_page 3 and page_index
    // 3, no further pages are requested.
    fun loadPage(page: Int) {
        //加载其他页
        ReadEarningsAct@showLoading()
        BookApi.getInstance().getProfitList(page).subscribe(object : EmptySubscriber<ProfitListResp>() {
            override fun onSuccess(t: ProfitListResp) {
                if(ResponseChecker.check(t.code)) {
                    t.result?.let {
                        this@ReadEarningsAct.pageIndex = it.page_index
                        //是否最后一页
                        if (it.total_page <= it.page_index) {
                            srlEarnings.setEnableLoadMore(false)
                        }
                        if (this@ReadEarningsAct.pageIndex == 1) {
                            earningsAdapter.setNewData(it.list!!)
                        } else {
                            earningsAdapter.addData(it.list!!)
                        }
                    }
                }else{
                    ToastUtils.show(t.message)
                    srlEarnings.setEnableLoadMore(false)
                    if(this@ReadEarningsAct.pageIndex == 0){
                        earningsAdapter.setNewData(dataNull)
                        var str = "今日还没有阅读收益，赶快去阅读小说吧！"
                        var view = earningsAdapter.emptyView
                        view.findViewById<TextView>(R.id.tvProfitDes).text = str
                    }
                }
            }
            // onFinish runs after both success and failure, so the loading indicator is always
            // dismissed here. The finishLoadMore call is skipped when the current pageIndex is 1,
            // which is the first-page load that no load-more gesture started.
            override fun onFinish(success: Boolean, result: ProfitListResp?, error: Throwable?) {
                super.onFinish(success, result, error)
                dismissLoading()
                if (pageIndex != 1) {
                    srlEarnings.finishLoadMore()
                }
            }

        })
    }

    // Runs on every resume, including the return from the login screen, so the header and first
    // page are fetched again each time. When logged out, the list is emptied and the empty view
    // shows a login hint. Pure scroll mode leaves the refresh layout without pull-to-refresh or
    // load-more, so nothing is requested.
    override fun onResume() {
        super.onResume()
        if(UserManager.isLogin()){
            readProfit()
            loadPage(1)
            tvLogin.visibility = View.GONE
            llLogined.visibility = View.VISIBLE
            srlEarnings.setEnablePureScrollMode(false)
        }else{
            tvLogin.visibility = View.VISIBLE
            llLogined.visibility = View.GONE
            earningsAdapter.setNewData(dataNull)
            var str = "登录后即可拥有阅读收益，快去登录吧"
            var view = earningsAdapter.emptyView
            view.findViewById<TextView>(R.id.tvProfitDes).text = str
            srlEarnings.setEnablePureScrollMode(true)
        }
    }

    // Each row shows the record's created_at formatted as "yyyy-MM-dd HH:mm" and its coin amount
    // prefixed with "+".
    class EarningsAdapter : BaseQuickAdapter<ProfitListResp.ResultBean.ListBean, BaseViewHolder>(R.layout.lt_read_earnings) {

        override fun convert(helper: BaseViewHolder, item: ProfitListResp.ResultBean.ListBean) {
            helper.setText(R.id.tvEarningDate, DateUtils.format(item.created_at, "yyyy-MM-dd HH:mm"))
            helper.setText(R.id.tvCoinNum, "+${item.coin}酷币")
        }
    }

    companion object {
        /**
         * Starts this screen from the given activity. overridePendingTransition must come right
         * after startActivity to replace that start's default animation.
         */
        fun invoke(context: Activity) {
            context.startActivity(Intent(context, ReadEarningsAct::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getPageName(): String {
        return "阅读收益"
    }
}
