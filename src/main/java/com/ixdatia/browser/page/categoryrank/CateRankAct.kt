/*
 * Shows either a category list or a rank list on one screen, picked by an int extra that the
 * companion invoke sets. configViews reads that mode, sets the title and attaches the matching
 * adapter. Each item click logs a statistics event and opens ZoneListActivity. initDatas asks
 * BookApi for the same mode and fills the shared dataList. initDatas reads the lateinit mode and
 * adapters, so it relies on configViews having run first.
 */
package com.ixdatia.browser.page.categoryrank

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.CateRankResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.zone.ZoneListActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.act_category.*

class CateRankAct : BaseActivity() {
    companion object {

        /**
         * As an operator invoke, it lets callers write CateRankAct(activity, mode) to launch the
         * screen, which slides in from the right.
         */
        operator fun invoke(context: Activity, mode: CateRankMode) {
            val intent = Intent(context, CateRankAct::class.java)
            // 1 opens the category list, 2 the rank list
            intent.putExtra("mode", if (mode == CateRankMode.CATE) 1 else 2)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }

        enum class CateRankMode {
            CATE, RANK
        }
    }

    override fun getLayoutId(): Int = R.layout.act_category

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        // A missing extra falls back to 1, which means category mode; any other value selects rank
        // mode.
        mode = if (intent.getIntExtra("mode", 1) == 1) CateRankMode.CATE else CateRankMode.RANK
        rvCategory.layoutManager = LinearLayoutManager(this)
        if (mode == CateRankMode.CATE) {
            titleBar.setTitle("分类")
            cateAdapter = CateAdapter()
            rvCategory.adapter = cateAdapter
            cateAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // position indexes dataList, which is the same list passed to replaceData, so
                    // each row matches its entry; a null type_name makes the !! throw.
                    staticName(dataList[position].type_name!!)
                    // The last argument is 0 for categories here and 1 for ranks in the matching
                    // rank handler.
                    ZoneListActivity.invoke(this@CateRankAct, dataList[position].type_name!!, dataList[position].type_id, 0)
                }
            })
        } else {
            titleBar.setTitle("排行")
            rankAdapter = RankAdapter()
            rvCategory.adapter = rankAdapter
            rankAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    staticName(dataList[position].type_name!!)
                    ZoneListActivity.invoke(this@CateRankAct, dataList[position].type_name!!, dataList[position].type_id, 1)
                }
            })
        }
    }

    override fun initDatas() {
        // The API takes 0 for categories and 1 for ranks, unlike the intent extra, which uses 1
        // and 2.
        BookApi.getInstanceSearch().getCateRank(if (mode == CateRankMode.CATE) 0 else 1)
            .subscribe(object : SimpleEasySubscriber<CateRankResp>() {
                override fun onSuccess(t: CateRankResp?) {
                    super.onSuccess(t)
                    // If the code is not a success, nothing is added and the list stays empty; a
                    // success code with a null result makes the !! throw.
                    if (FunUtils.isSuccess(t?.code)) {
                        // New entries are appended to dataList, and that same list goes to the
                        // adapter so clicks index what is shown.
                        dataList.addAll(t?.result!!)
                        if (mode == CateRankMode.CATE) cateAdapter.replaceData(dataList) else rankAdapter.replaceData(dataList)
                    }
                }
            })
    }

    override fun getPageName(): String {
        return "分类页面"
    }


    // Set only in configViews, from the intent extra; the adapters and staticName branch on it.
    lateinit var mode: CateRankMode
    var dataList: ArrayList<CateRankResp.CateRankBean> = ArrayList()
    lateinit var cateAdapter: CateAdapter
    // Binds the name, description and cover of each category into an lt_act_category row.
    class CateAdapter : BaseQuickAdapter<CateRankResp.CateRankBean, BaseViewHolder>(R.layout.lt_act_category) {
        override fun convert(helper: BaseViewHolder, item: CateRankResp.CateRankBean) {
            helper.setText(R.id.tvCateName, item.type_name)
            helper.setText(R.id.tvCateDes, item.type_info)
            ImgLoader.loadBookCover(helper.getView(R.id.ivCateCover), item.type_corver_url)
        }
    }

    lateinit var rankAdapter: RankAdapter

    // Uses the same bindings as CateAdapter but inflates the lt_act_rank row layout.
    class RankAdapter : BaseQuickAdapter<CateRankResp.CateRankBean, BaseViewHolder>(R.layout.lt_act_rank) {
        override fun convert(helper: BaseViewHolder, item: CateRankResp.CateRankBean) {
            helper.setText(R.id.tvCateName, item.type_name)
            helper.setText(R.id.tvCateDes, item.type_info)
            ImgLoader.loadBookCover(helper.getView(R.id.ivCateCover), item.type_corver_url)
        }
    }

    // Records the clicked item's name under a statistics key chosen by the current mode.
    fun staticName(name: String) {
        XsApp.getInstance().statisticsClick(if (mode == CateRankMode.CATE) Statistics.CATE_NAME_PAIHANG else Statistics.RANK_NAME_PAIHANG, name)
    }
}
