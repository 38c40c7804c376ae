/*
 * Shows a paged list of books for one category or ranking, fetched from the search API into a
 * RecyclerView inside a pull-to-refresh layout. Callers start it through the companion invoke,
 * which passes the name, type id and rank flag as intent extras. getLayoutId copies those extras
 * into fields that configViews and loadData later read. Refresh, load-more and the empty view's
 * retry button all go through loadData, which replaces or appends adapter data. loadData advances
 * currentPage only when a later page returns items.
 */
package com.ixdatia.browser.page.zone

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.SearchResultResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.NetworkUtils
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_zone_list.*

class ZoneListActivity : BaseActivity() {

    companion object {
        val ZONE_NAME = "ZONE_NAME"
        val ZONE_TYPE = "ZONE_TYPE"
        val ZONE_IS_RANK = "ZONE_IS_RANK"
        /**
         * Does nothing when context is null; otherwise it opens the list with a slide-in animation
         * and records a click under the given type name.
         */
        operator fun invoke(context: Activity?, typeName: String, typeId: Int, isRank: Int) {
            context?.let {
                it.startActivity(Intent(it, ZoneListActivity::class.java)
                        .putExtra(ZONE_TYPE, typeId)
                        .putExtra(ZONE_NAME, typeName)
                        .putExtra(ZONE_IS_RANK, isRank))
                it.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                XsApp.getInstance().statisticsClick(Statistics.CATE_RANK, typeName)
            }
        }
    }


    override fun getPageName(): String {
        return "专区列表"
    }


    override fun getLayoutId(): Int {
        // typeName is lateinit, so this read must happen before configViews sets the title from
        // it.
        typeName = intent.getStringExtra(ZONE_NAME)
        typeId = intent.getIntExtra(ZONE_TYPE, 0)
        isRank = intent.getIntExtra(ZONE_IS_RANK, 0)
        return R.layout.activity_zone_list
    }

    lateinit var mZoneAdapter: ZoneListAdapter
    // An empty list that clears the adapter so its empty view becomes visible.
    var dataNull: List<Books.Book> = listOf()
    lateinit var typeName: String
    var typeId: Int = 0
    var isRank: Int = 0
    override fun configViews() {
        mTitleView.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }

        })
        mTitleView.setTitle(typeName)
        mZoneAdapter = ZoneListAdapter()
        mZoneAdapter.setOnItemClickListener { adapter, view, position ->
            val book = adapter.getItem(position) as Books.Book
            SearchActivity.invoke(this, book.name)
            // Only 0 and 1 are matched here; any other rank value is counted as the completed-list
            // statistic.
            if (isRank == 0) {
                // 排行榜 的所有分类
                XsApp.getInstance().statisticsClick(Statistics.CATE_BOOK_PAIHANG, book.name)
            } else if (isRank == 1) {
                // 飙升榜 的所有分类
                XsApp.getInstance().statisticsClick(Statistics.RANK_BOOK_PAIHANG, book.name)
            } else {
                // 完结榜 的所有分类
                XsApp.getInstance().statisticsClick(Statistics.COMPLETE_BOOK_PAIHANG, book.name)
            }
        }
        rvZone.layoutManager = LinearLayoutManager(this)
        mZoneAdapter.bindToRecyclerView(rvZone)
        // This layout holds the tvTips, tvbg and btnRefresh views that loadNetError looks up, so
        // it must be set before loadNetError runs.
        mZoneAdapter.setEmptyView(R.layout.view_no_net)
        mZoneRll.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to 1 makes the next load-more request page 2 again.
                currentPage = 1
                loadData(currentPage)
            }
        })
        mZoneRll.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // currentPage is not advanced here; loadData updates it only when the page has
                // items. For example, with currentPage 3 this asks for page 4, and an empty or
                // failed reply leaves currentPage at 3, so the next pull retries page 4.
                loadData(currentPage + 1)
            }

        })
    }

    override fun initDatas() {
        if (!NetworkUtils.isConnected(this)) {
            // With no connection, no request is made; the list is cleared and the offline message
            // is shown with the default background.
            mZoneAdapter.replaceData(dataNull)
            loadNetError(false)
            return
        }
        showLoadingDialog()
        loadData(currentPage)
    }

    var currentPage = 1

    fun loadData(page: Int) {
        BookApi.getInstanceSearch().getSearchList(typeId, isRank, page).subscribe(object : SimpleEasySubscriber<SearchResultResp>() {
            override fun onSuccess(t: SearchResultResp?) {
                super.onSuccess(t)
                // When the code is not a success, the list is left unchanged.
                if (FunUtils.isSuccess(t?.code)) {
                    if (page == 1) {
                        // A null result on page 1 also leaves the current list in place.
                        t?.result?.let {
                            if (it.isEmpty()) {
                                mZoneAdapter.replaceData(dataNull)
                                // An empty first page shows the no-record background together with
                                // the load-failed text, because netAvaliable is passed as true.
                                loadNetError(true, R.drawable.no_record_bg)
                            } else {
                                mZoneAdapter.replaceData(it)
                            }
                        }
                    } else {
                        // An empty later page shows a bottom-of-list toast and keeps currentPage,
                        // so scrolling again requests the same page.
                        if ((t?.result?.size ?: 0) > 0) {
                            mZoneAdapter.addData(t?.result!!)
                            currentPage = page
                        } else {
                            ToastUtils.showSingleToast("已经到底啦!")
                        }
                    }
                }
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                dismissLoading()
                // A failed later page keeps the rows already shown; only a failed first page
                // clears them and shows the error view.
                if (page == 1) {
                    mZoneAdapter.replaceData(dataNull)
                    loadNetError(true)
                }
            }

            override fun onCompleted() {
                super.onCompleted()
                dismissLoading()
            }
        })
    }

    // Stops both the refresh and the load-more indicators, whichever of them started the request.
    override fun dismissLoading() {
        super.dismissLoading()
        mZoneRll.finishRefresh()
        mZoneRll.finishLoadMore()
    }

    class ZoneListAdapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.item_book_info) {
        override fun convert(helper: BaseViewHolder?, item: Books.Book?) {
            helper?.apply {
                ImgLoader.loadBookCover(getView<SimpleDraweeView>(R.id.iv_book_icon), item?.corver_url)
                setText(R.id.tv_book_title, item?.name)
                setText(R.id.tv_book_intro, item?.info)
                setText(R.id.tv_book_author, item?.author)
                setText(R.id.tv_book_cate_name, item?.types)
                // is_action false gives the serialising label, while true, or a null item, gives
                // the completed label.
                setText(R.id.tv_book_status, if (item != null && !item.is_action) "连载" else "完结")// 状态，正在连载，完结
            }

        }

    }

    override fun finish() {
        super.finish()
        // Uses a slide-out exit that mirrors the entry animation set in invoke.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }



    // Fills the adapter's empty view: the text depends on netAvaliable, the background comes from
    // drawable, and the retry button reloads page 1 with the loading dialog.
    fun loadNetError(netAvaliable: Boolean, drawable: Int = R.drawable.bg_nonet) {
        var tv = mZoneAdapter.emptyView.findViewById<TextView>(R.id.tvTips)
        tv.text = if (netAvaliable) "数据加载失败，请重试" else "断开网络了，刷新帮助它吧~"
        var tvbg = mZoneAdapter.emptyView.findViewById<TextView>(R.id.tvbg)
        tvbg.setBackgroundResource(drawable)
        var tvButton = mZoneAdapter.emptyView.findViewById<TextView>(R.id.btnRefresh)
        tvButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showLoadingDialog()
                loadData(1)
            }

        })


    }


}
