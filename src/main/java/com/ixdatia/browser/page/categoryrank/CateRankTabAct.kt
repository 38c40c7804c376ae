/*
 * Shows either a category screen or a ranking screen: a left column of type titles, switched
 * between a boy and a girl tab, and a right list of books for the selected type, loaded page by
 * page. configViews reads the mode from the intent and wires all listeners, then initDatas fetches
 * the title lists for both sexes. The boy response calls selectBoy(true), which fills the title
 * column, picks its first type and calls loadData for page 1. The callbacks share selPosition,
 * typeId, currentPage and sexPos, and loadData drops late load-more results for a type that is no
 * longer selected.
 */
package com.ixdatia.browser.page.categoryrank

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookRankResp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.CateRankResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.act_cate_tab.*

/**
 * desc: 分类 / 排行榜页面
 */

class CateRankTabAct : BaseActivity() {
    // Index of the highlighted title row; changeState writes it and TitleAdapter.convert reads it
    // when rows are rebound.
    private var selPosition = 0
    private var typeId: Int = 0
    // Clamped in configViews so values above 1 become 1; it picks the response field in getType
    // and whether ZoneListAdapter draws rank badges.
    private var isRank: Int = 0  //0---分类  1---排行
    // Last page that actually returned books; load-more asks for currentPage + 1 and only advances
    // it when that page is non-empty.
    private var currentPage = 1
    private var sexPos = 1// 1---男生   0----女生
    // Empty list used to clear the book list so the adapter's empty view appears.
    private var dataNull: List<Books.Book> = emptyList()
    // Filled by getType per sex; stays empty until that response arrives, and selectBoy then keeps
    // the previous typeId and titles.
    private var boyTitleList: List<CateRankResp.CateRankBean> = arrayListOf()
    private var girlTitleList: List<CateRankResp.CateRankBean> = arrayListOf()
    private val titleAdapter = TitleAdapter()
    // lateinit because its constructor needs isRank, which is only known once the intent is read
    // in configViews.
    private lateinit var mZoneAdapter: ZoneListAdapter


    companion object {

        /**
         * Passes the mode as the "is_rank" extra (0 category, 1 ranking) and plays a slide-in
         * animation that finish() reverses.
         */
        fun invoke(context: Activity, uopType: Int) {
            context.startActivity(Intent(context, CateRankTabAct::class.java).putExtra("is_rank", uopType))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }

        fun start(context: Activity, uopType: Int) = invoke(context, uopType)

    }

    override fun getPageName(): String {
        return "分类排行Tab页面"
    }

    override fun getLayoutId(): Int {
        return R.layout.act_cate_tab
    }


    override fun configViews() {

        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        titleBar.setOnClickRightListener(object : TitleView.OnRightClickListener {
            override fun onRightClick() {
                SearchActivity.LAUNCHER.launch(this@CateRankTabAct)
            }
        })
        // Only values above 1 are clamped; a negative extra stays as is, gets the ranking title,
        // uses the category field in getType and shows no rank badges.
        isRank = intent.getIntExtra("is_rank", 0) //0--分类  1--排行榜
        if (isRank > 1) {
            isRank = 1
        }
        titleBar.setTitle(if (isRank == 0) "分类" else "排行榜")
        mZoneAdapter = ZoneListAdapter(isRank)

        layoutBoy.setOnClickListener {
            selectBoy(true)
        }
        layoutGirl.setOnClickListener {
            selectBoy(false)
        }

        mTitleRcView.layoutManager = LinearLayoutManager(this@CateRankTabAct)
        titleAdapter.bindToRecyclerView(mTitleRcView)
        // Unhighlights the old row before highlighting the tapped one, because
        // changeState(position, true) overwrites selPosition; then reloads page 1 of the tapped
        // type.
        titleAdapter.setOnItemClickListener { adapter, view, position ->
            val list = adapter.data as List<CateRankResp.CateRankBean>
            changeState(selPosition, false)
            changeState(position, true)
            this.typeId = list[position].type_id
            this.currentPage = 1
            loadData(currentPage) //加载对应的列表
        }
        // Opens search with the book name and mode 2, then reports a tracking event whose key
        // depends on the screen mode.
        mZoneAdapter.setOnItemClickListener { adapter, view, position ->
            val book = adapter.getItem(position) as Books.Book
            SearchActivity.LAUNCHER.launch(this@CateRankTabAct, book.name, 2)
            if (isRank == 0) {
                XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_CATE_TAB_BOOK, book.name)
            } else if (isRank == 1) {
                XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_RANK_TAB_BOOK, book.name)
            } else XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_OTHER_TAB_BOOK, book.name)
        }
        rvZone.layoutManager = LinearLayoutManager(this@CateRankTabAct)
        mZoneAdapter.bindToRecyclerView(rvZone)
        mZoneAdapter.setEmptyView(R.layout.view_no_data)

        // A pull-to-refresh always restarts at page 1 of the current typeId.
        mZoneRll?.setOnRefreshListener {
            currentPage = 1
            loadData(currentPage) //加载对应的列表
        }
        // currentPage is not advanced here; loadData sets it only when the requested page comes
        // back with books.
        mZoneRll?.setOnLoadMoreListener {
            loadData(currentPage + 1) //加载对应的列表

        }

        // Connectivity is checked once at startup; the retry button gets its listener only when
        // offline, and pressing it while still offline opens the wireless settings.
        if (NetworkUtils.isConnected()) {
            mNoNetContainer.visibility = View.GONE
        } else {
            mNoNetContainer.visibility = View.VISIBLE
            tvbutton.setOnClickListener {
                if (NetworkUtils.isConnected()) {
                    mNoNetContainer.visibility = View.GONE
                    initDatas()
                } else {
                    mNoNetContainer.visibility = View.VISIBLE
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }

            }
        }
    }


    // Both requests run at once and may finish in either order; only the boy response calls
    // selectBoy, so the screen always opens on the boy tab.
    override fun initDatas() {
        getType(1)
        getType(0)
    }

    // Each call shows the loading indicator and hides it in onFinish, whether the request
    // succeeded or failed.
    private fun getType(sex: Int) {
        showLoading()
        BookApi.getInstance().getType(isRank, sex)
                .subscribe(object : EmptySubscriber<CateRankResp>() {
                    override fun onSuccess(resp: CateRankResp?) {
                        super.onSuccess(resp)
                        // Ranking mode reads type_1 from the response and category mode reads
                        // type_0; a null result leaves that sex's list unchanged.
                        if (isRank == 1) {
                            resp?.result?.type_1?.let {
                                if (sex == 0) {
                                    girlTitleList = it
                                } else {
                                    boyTitleList = it
                                    selectBoy(true)
                                }
                            }
                        } else {
                            resp?.result?.type_0?.let {
                                if (sex == 0) {
                                    girlTitleList = it
                                } else {
                                    boyTitleList = it
                                    selectBoy(true)
                                }
                            }
                        }
                    }

                    override fun onFinish(z: Boolean, resp: CateRankResp?, e: Throwable?) {
                        super.onFinish(z, resp, e)
                        dismissLoading()
                    }
                })
    }


    // getViewByPosition gives no view for rows that are not currently bound, so the cast throws
    // and the catch skips them; such rows take their colours from selPosition in
    // TitleAdapter.convert when they are bound.
    private fun changeState(position: Int, isSelect: Boolean) {
        try {

            val titleTag = titleAdapter.getViewByPosition(position, R.id.titleTag) as TextView
            val titleTv = titleAdapter.getViewByPosition(position, R.id.title) as TextView
            if (isSelect) {
                titleTag.setBackgroundResource(R.color.blue)
                titleTv.setBackgroundResource(R.color.white)
                titleTv.setTextColor(resources.getColor(R.color.blue))
                // Only selecting updates selPosition; clearing leaves it for the caller to
                // overwrite.
                selPosition = position
            } else {
                titleTag.setBackgroundResource(R.color.transparent)
                titleTv.setBackgroundResource(R.color._EEEEEE)
                titleTv.setTextColor(resources.getColor(R.color._333333))
            }

        } catch (e: Exception) {
            // 条目视图取不到时忽略
        }


    }

    // Restyles the two tabs, resets the title column to its first row and loads page 1 of that
    // row's type.
    private fun selectBoy(isBoy: Boolean) {
        if (isBoy) {
            sexPos = 1
            tvBoy.setTextColor(resources.getColor(R.color._397DFB))
            tvBoy.paint.setFakeBoldText(true)
            tagBoy.setVisibility(View.VISIBLE)
            tvGirl.setTextColor(resources.getColor(R.color._333333))
            tvGirl.paint.setFakeBoldText(false)
            tagGirl.setVisibility(View.GONE)
            // The first title of the chosen sex becomes the current type; with an empty list,
            // typeId keeps whatever the other tab last set.
            if (!boyTitleList.isEmpty()) {
                this.typeId = boyTitleList[0].type_id
            }
        } else {
            sexPos = 0
            tvGirl.setTextColor(resources.getColor(R.color._397DFB))
            tvGirl.paint.setFakeBoldText(true)
            tagGirl.setVisibility(View.VISIBLE)
            tvBoy.setTextColor(resources.getColor(R.color._333333))
            tvBoy.paint.setFakeBoldText(false)
            tagBoy.setVisibility(View.GONE)
            if (!girlTitleList.isEmpty())
                this.typeId = girlTitleList[0].type_id

        }
        // Clears the old highlight on visible rows and marks row 0; replaceData below rebinds all
        // rows, and convert highlights row 0 because selPosition is now 0.
        changeState(selPosition, false)
        changeState(0, true)
        selPosition = 0
        // Titles are replaced only when that sex's list is non-empty, so an empty list leaves the
        // other sex's titles on screen.
        if (sexPos == 0 && !girlTitleList.isEmpty()) {
            titleAdapter.replaceData(girlTitleList)
        }
        if (sexPos == 1 && !boyTitleList.isEmpty()) {
            titleAdapter.replaceData(boyTitleList)
        }
        this.currentPage = 1
        loadData(currentPage) //加载对应的列表

    }


    private fun loadData(page: Int) {
        showLoading()
        // Captured so the callback can tell whether the user switched type while the request was
        // pending.
        val reqTypeId = typeId
        BookApi.getInstance().getSearchList(typeId, page)
                .subscribe(object : EmptySubscriber<BookRankResp>() {
                    override fun onSuccess(resp: BookRankResp?) {
                        super.onSuccess(resp)
                        // Example: page 2 of type 5 is requested, the user taps type 7 before it
                        // returns; reqTypeId 5 differs from typeId 7, so the result is discarded
                        // and only the load-more spinner stops.
                        if (page > 1 && reqTypeId != typeId) {
                            mZoneRll.finishLoadMore()
                            return
                        }
                        if (ResponseChecker.check(resp?.code)) {
                            // Page 1 replaces the list: an empty list clears it to show the empty
                            // view, a null list leaves the old books in place.
                            if (page == 1) {
                                resp?.result?.list?.let {
                                    if (it.isEmpty()) {
                                        mZoneAdapter.replaceData(dataNull)
                                    } else {
                                        mZoneAdapter.replaceData(it)
                                        rvZone.scrollToPosition(0)
                                    }
                                }
                                mZoneRll.finishRefresh()
                                // Re-enables load-more in case an earlier page ran out and set the
                                // no-more-data state.
                                mZoneRll.setNoMoreData(false)
                            } else {
                                // A null list counts as size 0 and ends paging just like an empty
                                // one.
                                if (0 < resp?.result?.list?.size ?: 0) {
                                    resp?.result?.list?.let { mZoneAdapter.addData(it) }
                                    currentPage = page
                                    mZoneRll.finishLoadMore()
                                } else {
                                    mZoneRll.finishLoadMoreWithNoMoreData()
                                    ToastUtils.show("已经到底啦!")
                                }
                            }
                        } else {
                            mZoneRll.finishLoadMore()
                            mZoneRll.finishRefresh()
                        }
                    }

                    // A failed first page clears the list; a failed later page keeps the books
                    // already shown.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if (page == 1) {
                            mZoneAdapter.replaceData(dataNull)
                        }
                        mZoneRll.finishLoadMore()
                        mZoneRll.finishRefresh()

                    }

                    override fun onFinish(z: Boolean, resp: BookRankResp?, e: Throwable?) {
                        super.onFinish(z, resp, e)
                        dismissLoading()
                    }
                })
    }


    // Plays the slide-out animation that mirrors the one set when the screen was opened.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    // Inner class so convert can read selPosition and colour each row to match the current
    // selection.
    inner class TitleAdapter : BaseQuickAdapter<CateRankResp.CateRankBean, BaseViewHolder>(R.layout.item_rank_title) {
        override fun convert(helper: BaseViewHolder, item: CateRankResp.CateRankBean) {
            val position: Int = helper.layoutPosition
            helper.setText(R.id.title, item.type_name)
            val titleTv = helper.getView<TextView>(R.id.title)
            val tag = helper.getView<TextView>(R.id.titleTag)
            if (position == selPosition) {
                titleTv.setTextColor(resources.getColor(R.color.blue))
                titleTv.setBackgroundResource(R.color.white)
                tag.setBackgroundResource(R.color.blue)
            } else {
                titleTv.setTextColor(resources.getColor(R.color._333333))
                titleTv.setBackgroundResource(R.color._EEEEEE)
                tag.setBackgroundResource(R.color.transparent)
            }
        }
    }

    // Binds one book per row; isRank decides whether the rank badge is updated.
    class ZoneListAdapter(var isRank: Int) : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.item_book_info) {

        override fun convert(helper: BaseViewHolder, item: Books.Book?) {
            val position: Int = helper.adapterPosition
            helper.setText(R.id.tv_book_title, item?.name)
                    .setText(R.id.tv_book_content, item?.info)
                    .setText(R.id.tv_book_author, item?.author)
                    .setText(R.id.tv_book_cate_name, item?.types)
                    .setText(R.id.tv_book_status, if (item != null && !item.is_action) "连载" else "完结")
            ImgLoader.loadBookCover(helper.getView<SimpleDraweeView>(R.id.iv_book_icon), item?.corver_url)
            if (isRank == 1) {
                var rankNum: TextView = helper.getView(R.id.tv_book_rank)
                var rankLy: LinearLayout = helper.getView(R.id.ll_book_num)
                // Badges cover the first 99 rows: position 0 shows "1" on ic_rank1, position 5
                // shows "6" on ic_rank4, and position 99, the 100th book, hides the badge.
                if (position < 99) {
                    rankLy.visibility = View.VISIBLE
                    rankNum.text = (position + 1).toString()
                    when (position) {
                        0 -> rankLy.setBackgroundResource(R.drawable.ic_rank1)
                        1 -> rankLy.setBackgroundResource(R.drawable.ic_rank2)
                        2 -> rankLy.setBackgroundResource(R.drawable.ic_rank3)
                        else -> rankLy.setBackgroundResource(R.drawable.ic_rank4)
                    }

                } else {
                    rankLy.visibility = View.GONE

                }
            }

        }

    }

}
