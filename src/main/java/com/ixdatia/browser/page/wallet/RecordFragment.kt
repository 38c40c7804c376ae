/*
 * Shows a paged list of coin records from BookApi in a RecyclerView with pull-to-refresh and
 * load-more. initView wires the views, reads "user_type" from the arguments and starts the first
 * request before the adapter exists. requestRecords sends userType and the shared pageIndex, and
 * updateData puts the results into the adapter and moves pageIndex to the next page. RecordAdapter
 * signs and colours each coin amount by userType.
 */
package com.ixdatia.browser.page.wallet

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.RecordResp
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class RecordFragment : Fragment() {
    private lateinit var adapter: RecordAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Overwritten in initView; the adapter treats 1 as a credit and any other value as a debit.
     */
    private var userType: Int = 1//用户类型
    /**
     * Next page to request: reset to 1 on refresh and advanced by updateData after each handled
     * response.
     */
    private var pageIndex: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.view_recyclerview, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.mRecyclerView)
        recyclerView.isNestedScrollingEnabled = true
        refreshLayout = view.findViewById(R.id.mRefresh)

        // Falls back to 0 when the fragment has no arguments, so the adapter shows debits.
        userType = arguments?.getInt("user_type") ?: 0

        // The first load passes isFirst, so it never touches the refresh layout's animations.
        requestRecords(true, true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = RecordAdapter()
        adapter.bindToRecyclerView(recyclerView)

        val noDataView = LayoutInflater.from(context).inflate(R.layout.view_no_data, null)
        val noDataLayout = noDataView.findViewById<LinearLayout>(R.id.container)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, ConvertUtils.dp2px(80f), 0, 0)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        noDataLayout.layoutParams = layoutParams
        adapter.setEmptyView(noDataView)

        refreshLayout.setOnRefreshLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requestRecords(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                requestRecords(true)
            }
        })
    }

    private fun requestRecords(isRefresh: Boolean, isFirst: Boolean = false) {
        if (isRefresh) {
            pageIndex = 1
        }
        val map: MutableMap<String, String> = HashMap()
        map["user_type"] = userType.toString()
        map["page_index"] = pageIndex.toString()

        BookApi.getInstance().getRecordList(map)
                .subscribe(object : EmptySubscriber<RecordResp>() {
                    override fun onSuccess(resp: RecordResp) {
                        updateData(resp, isRefresh, isFirst)
                    }

                    override fun onFailure(message: String?) {
                        // The initial load started no refresh or load-more animation, so there is
                        // nothing to finish.
                        if (!isFirst) {
                            if (isRefresh) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                        }
                    }
                })
    }

    private fun updateData(resp: RecordResp, isRefresh: Boolean, isFirst: Boolean) {
        // For the first load, page 1 is shown as is and pageIndex becomes 2, with no page check.
        if (isFirst) {
            resp.result?.list?.let {
                adapter.setNewData(it)
            }
            pageIndex++
            return
        }
        // A response without a result counts as a single page.
        val totalPage = resp.result?.total_page ?: 1
        if (isRefresh) {
            // Finishing the refresh and swapping in the new list both wait 600 ms; pageIndex is
            // advanced at once below.
            refreshLayout.postDelayed({
                refreshLayout.finishRefresh()
                refreshLayout.setNoMoreData(false)
                ToastUtils.showShort("刷新成功")
                resp.result?.list?.let {
                    adapter.setNewData(it)
                }
            }, 600)
        } else {
            // Example: with total_page 3, the fourth load-more asks for page 4, 3 < 4 holds, and
            // pageIndex stays 4, so each later load-more ends here until a refresh resets it.
            if (totalPage < pageIndex) {
                refreshLayout.finishLoadMoreWithNoMoreData()
                ToastUtils.showShort("没有更多数据")
                return
            } else {
                // New rows are appended only after the 600 ms delay.
                refreshLayout.postDelayed({
                    refreshLayout.finishLoadMore()
                    resp.result?.list?.let {
                        adapter.addData(it)
                    }

                }, 600)
            }
        }
        pageIndex++
    }

    inner class RecordAdapter : BaseQuickAdapter<RecordResp.RecordResult.RecordList, BaseViewHolder>(R.layout.item_record) {
        override fun convert(helper: BaseViewHolder, item: RecordResp.RecordResult.RecordList) {
            // created_at is in seconds and is multiplied by 1000 for millis2String; a null value
            // leaves the time text null.
            helper.setText(R.id.mTitleTv, item.title).setText(R.id.mTimeTv, item.created_at?.let { TimeUtils.millis2String(it * 1000) })

            val coinTv = helper.getView(R.id.mDataTv) as TextView
            // userType 1 gives "+" and one colour, and any other type gives "-" and another.
            if (userType == 1) {
                coinTv.text = "+${item.k_coin}酷币"
                coinTv.setTextColor(resources.getColor(R.color._FE975D))
            } else {
                coinTv.text = "-${item.k_coin}酷币"
                coinTv.setTextColor(resources.getColor(R.color._48BF72))
            }
        }
    }

}
