/*
 * Drives a grid RecyclerView for the original-content page, built from typed sections kept in one
 * XList: titles, hot-book cells, an activity card, a topic list mixed with native ads, and
 * footers. The init block registers every section type with null data, then attaches itself to rv
 * with a 3-column GridLayoutManager. Each setter swaps one section's data and redraws the whole
 * list. getItemViewType masks the section type, and onCreateViewHolder maps it to a holder whose
 * bindData casts the raw item. Clicks either fetch a book through BookApi and then open
 * BookIntroAct, or open OriginalTopicActivity, so mContext must be an Activity, and a BaseActivity
 * for book clicks.
 */
package com.ixdatia.browser.page.main.original

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookResp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.HotResp
import com.ixdatia.browser.bean.TopResp
import com.ixdatia.browser.bean.TopicBean
import com.ixdatia.browser.commonViews.OriginalItemView
import com.ixdatia.browser.manager.AdManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.original.OriginalTopicActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.extensions.LayoutContainer

class OriginalViewAdapter(var mContext: Context, var rv: RecyclerView) : RecyclerView.Adapter<OriginalViewAdapter.BaseVH>() {
    companion object {
        /**
         * Column count of the grid; only TYPE_ORIGINAL_LIST cells take one column, so 6 hot books
         * fill 2 rows and every other item spans a whole row.
         */
        val SPAN = 3//每行个数
        /**
         * Section types sit in the high byte so that the 0x7f000000 mask in getItemViewType leaves
         * them unchanged.
         */
        val TYPE_TTILE_ORIGIN = 0x01000000//原创好书标题
        val TYPE_TTILE_HOT = 0x02000000//热门推荐标题
        val TYPE_ORIGINAL_LIST = 0x0A000000//热门推荐书籍，每项占一格
        val TYPE_HOT_RECOMMEND = 0x0B000000//活动
        val TYPE_ANA = 0x0C000000//专题列表
        val TYPE_FOOT = 0x14000000//列表底部装饰
        val TYPE_BOOTOM_LINE = 0x15000000//列表底线
    }

    /**
     * Single store for every section; positions, counts and item types are all read from it
     * through XList.
     */
    protected val mData: XList = XList()
    private val mLayoutInflater = LayoutInflater.from(mContext)

    init {
        mData.replace(TYPE_TTILE_ORIGIN, null)//原创好书
        mData.replace(TYPE_ORIGINAL_LIST, null)//热门推荐
        mData.replace(TYPE_HOT_RECOMMEND, null)//活动
        mData.replace(TYPE_FOOT, null)//底部加灰色的
        mData.replace(TYPE_TTILE_HOT, null)//热门推荐标题
        mData.replace(TYPE_ANA, null)//专题列表
        mData.replace(TYPE_BOOTOM_LINE, null)//底部底线
        // This runs after the property initializers, so mData and mLayoutInflater already exist
        // when rv receives this adapter and may query it.
        initLayoutManager()
    }

    /**
     * Shows a section heading; any bound value that is not a String leaves the previous text on a
     * recycled view.
     */
    class TitleVH(itemView: View) : BaseVH(itemView) {
        var mTitleNameTv: TextView? = null

        init {
            mTitleNameTv = itemView.findViewById(R.id.tv_titlename)
        }

        override fun bindData(any: Any) {
            if (any is String) {
                mTitleNameTv?.text = any
            }
        }
    }

    /**
     * One grid cell of the hot list; it binds a HotResp.HotBean and ignores any other item.
     */
    inner class HotRecommendVH(itemView: View) : BaseVH(itemView) {
        private var sdvCover: SimpleDraweeView? = itemView.findViewById(R.id.sdvCover)
        private var tvBookName: TextView? = itemView.findViewById(R.id.tvBookName)
        private var tvBookAuthor: TextView? = itemView.findViewById(R.id.tvBookAuthor)
        var mItemData: Books.Book? = null
            set(value) {
                field = value
            }

        override fun bindData(any: Any) {
            if (any is HotResp.HotBean) {
                ImgLoader.loadBookCover(sdvCover, any.corver_url)
                tvBookName?.text = any.name.toString()
                tvBookAuthor?.text = any.author.toString()
                // The listener is replaced on each bind so it captures the bean now shown;
                // adapterPosition is read at click time, so the tracked position follows the
                // current layout.
                itemView.setOnClickListener { view ->
                    getBookDetail(any.source_id, any.book_id)
                    XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_CLICK_NAME, any.name)
                    XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_CLICK_POSITION, UiStrings.HOT_POSITION_PREFIX + adapterPosition)
                }
            }
        }

    }

    /**
     * Activity card; views are looked up on every bind and the click opens the topic page by the
     * bean's id.
     */
    inner class TopVH(itemView: View) : BaseVH(itemView) {

        override fun bindData(any: Any) {
            if (any is TopResp.TopBean) {
                itemView.findViewById<TextView>(R.id.tvAna).text = any.title.toString()
                itemView.findViewById<TextView>(R.id.tvAnaDes).text = any.intro.toString()
                ImgLoader.loadBookCover(itemView.findViewById<SimpleDraweeView>(R.id.sdvCard), any.intro_img)
                itemView.setOnClickListener { view ->
                    OriginalTopicActivity.start(mContext as Activity, any.id)
                    XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_CLICK_NAME, "TOP-" + any.title)
                    XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_CLICK_POSITION, UiStrings.TOP_POSITION)
                }
            }
        }

    }

    /**
     * Decoration-only holder shared by TYPE_FOOT and TYPE_BOOTOM_LINE, so binding does nothing.
     */
    class FooterVH : BaseVH {
        constructor(itemView: View) : super(itemView)

        override fun bindData(any: Any) {
        }
    }

    /**
     * Base for every holder here; containerView satisfies LayoutContainer and bindData receives
     * the raw item stored in mData.
     */
    abstract class BaseVH(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * 绑定数据
         */
        abstract fun bindData(any: Any)
    }

    /**
     * 原创好书列表项，广告项显示广告
     */
    inner class OriginalVH(itemView: View) : BaseVH(itemView) {
        /**
         * Either shows the topic view or hosts a native ad, chosen by the bean's is_ad flag.
         */
        var originalView: OriginalItemView? = itemView.findViewById(R.id.originalView)
        /**
         * This field refers to R.id.llAdLayout and is the one that is shown or hidden.
         */
        var flAdContainer: LinearLayout? = itemView.findViewById(R.id.llAdLayout)
        /**
         * This field refers to R.id.flAdContainer and is the one that receives the ad view.
         */
        var llAdLayout: LinearLayout? = itemView.findViewById(R.id.flAdContainer)

        override fun bindData(any: Any) {
            // The cast throws for anything but a TopicBean; onCreateViewHolder gives this holder
            // to TYPE_ANA and to any type it does not match.
            val `object` = (any as TopicBean)
            if (`object`.is_ad == 0) {
                flAdContainer?.visibility = View.GONE
                originalView?.visibility = View.VISIBLE
                originalView?.setData(`object`)
                originalView?.setOnClickListener {
                    // Type 4 entries open book detail; every other type opens the topic page by
                    // id.
                    if (`object`.type == 4) {
                        //4是书籍类型
                        getBookDetail(`object`.source_id, `object`.book_id)
                    } else {
                        OriginalTopicActivity.start(mContext as Activity, `object`.id)
                    }
                    XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_LIST_CLICK, `object`.book_name)
                }
            } else {
                originalView?.visibility = View.GONE
                flAdContainer?.visibility = View.VISIBLE
                // A recycled holder may still hold an earlier ad, so the container is emptied
                // before the new one is added.
                if (llAdLayout == null || llAdLayout?.childCount != 0) {
                    llAdLayout?.removeAllViews()
                }
                // A View can have only one parent and addView throws if it already has one, so the
                // ad is detached from wherever it was last shown.
                if (`object`.adView?.parent != null) {
                    (`object`.adView!!.parent as ViewGroup).removeAllViews()
                }
                llAdLayout?.addView(`object`.adView)
            }
        }
    }

    /**
     * Masking with 0x7f000000 drops the low bits and the top bit of the value from getType,
     * leaving the section constant that onCreateViewHolder and the span lookup compare against.
     */
    override fun getItemViewType(position: Int): Int {
        //获取viewType
        return mData.getType(position) and 0x7f000000
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        val `object` = mData[position]
        holder.bindData(`object`)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        when (viewType) {
            TYPE_TTILE_ORIGIN, TYPE_TTILE_HOT -> {
                val view = mLayoutInflater.inflate(R.layout.lt_origin_title, parent, false)
                return TitleVH(view)
            }
            TYPE_ORIGINAL_LIST -> {
                val view = mLayoutInflater.inflate(R.layout.lt_original_hot, parent, false)
                return HotRecommendVH(view)
            }
            TYPE_HOT_RECOMMEND -> {
                val view = mLayoutInflater.inflate(R.layout.lt_original_ana, parent, false)
                return TopVH(view)
            }
            TYPE_FOOT -> {
                val view = mLayoutInflater.inflate(R.layout.view_footer_divider_margin_10, parent, false)
                return FooterVH(view)
            }
            TYPE_BOOTOM_LINE -> {
                val view = mLayoutInflater.inflate(R.layout.view_sc_footer_bottomline, parent, false)
                return FooterVH(view)
            }
        }
        // TYPE_ANA and any unmatched type fall through to the topic/ad holder.
        val view = mLayoutInflater.inflate(R.layout.lt_original_view, parent, false)
        return OriginalVH(view)
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    /**
     * Adding or clearing the bottom-line item changes the item count, hence the full redraw.
     */
    fun setBottomLineShow(show: Boolean) {
        if (show) {
            mData.replaceWithItem(TYPE_BOOTOM_LINE, Any())
        } else {
            mData.clear(TYPE_BOOTOM_LINE)
        }

        notifyDataSetChanged()
    }

    private fun initLayoutManager() {
        val manager = GridLayoutManager(mContext, SPAN)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Called with adapter positions, so it must read the same types that
                // getItemViewType returns.
                if (getItemViewType(position) == TYPE_ORIGINAL_LIST) {
                    return 1
                }
                return SPAN
            }

        }
        rv.layoutManager = manager
        // Setting the adapter here is why constructing this class is enough to show the list.
        rv.adapter = this
    }

    /**
     * 热门推荐
     */
    fun setHotData(hotList: List<HotResp.HotBean>) {
        // The whole hot list is replaced, not appended.
        mData.replace(TYPE_ORIGINAL_LIST, hotList)
        notifyDataSetChanged()
    }

    /**
     * 活动专题
     */
    fun setTopData(top: TopResp.TopBean) {
        // Stores a single bean as the activity section's only item.
        mData.replaceWithItem(TYPE_HOT_RECOMMEND, top)
        notifyDataSetChanged()
    }

    /**
     * With loadMore the new page is merged into the current topics and ads are re-spread over the
     * merged list; otherwise the section is rebuilt from topicList with at most two fresh ads and
     * the old ads are destroyed.
     */
    fun setTopicListData(topicList: List<TopicBean>, loadMore: Boolean) {
        if (loadMore) {
            // An empty page returns before any change or notify, so existing ads stay where they
            // are.
            if (topicList.size == 0) {//没书目，不加载广告
                return
            }
            // 加载更多的情况
            val topicListTemp = ArrayList<TopicBean>()
            // The cast assumes the TYPE_ANA section holds TopicBean items; the copy lets the old
            // list be edited freely.
            topicListTemp.addAll(mData.getTypeData(TYPE_ANA) as MutableList<TopicBean>)

            //找到topicList中所有的广告
            var topicAdList = topicListTemp.filter { t ->
                t.is_ad == 1
            }.toMutableList()
            // When ad config 2 reports status 0, every kept ad is destroyed and dropped, so any ad
            // placed below must come freshly from AdManager.
            if (ResponseChecker.getAdInfo(2)?.status == 0
                    && topicAdList.size > 0) {//广告关闭中
                // 销毁所有已有的广告
                for (i in 0 until topicAdList.size) {
                    topicAdList[i].adView?.destroy()
                }
                topicAdList.clear()
            }

            // topicListTemp中删除所有的广告
            topicListTemp.removeAll { t ->
                t.is_ad == 1
            }

            //在第3位插入广告，之后间隔插入，直到列表末尾
            topicListTemp.addAll(topicList)
            // Kept ads are reused in their old order before new ones are popped; a null pop
            // inserts nothing.
            if (topicListTemp.size > 3) {//插入第一个广告
                if (topicAdList.size != 0) {//广告列表内存在广告
                    topicListTemp.add(3, topicAdList.removeAt(0))
                } else {//广告列表内不存在广告
                    val adView = AdManager.popNativeHomeAd((mContext as Activity))
                    if (adView != null) {
                        adView.render()
                        val topic = TopicBean()
                        topic.is_ad = 1
                        topic.adView = adView
                        topicListTemp.add(3, topic)
                    }
                }
            }
            // Ads go at indexes 3, 10, 19, 26, 35 and so on, alternating steps of 9 and 7. For
            // example, 20 topics plus the ad at 3 makes 21; inserts at 10 and 19 make 23, then
            // index 26 ends the loop.
            var index = 10//插入第二个广告的位置
            var interval = 7//两个广告之间的距离
            // size grows with each insert, and index advances even when no ad was available.
            while (index < topicListTemp.size) {
                if (interval == 7) {//广告间隔为7
                    if (topicAdList.size != 0) {//广告列表内存在广告
                        topicListTemp.add(index, topicAdList.removeAt(0))
                    } else {//广告列表内不存在广告
                        val adView = AdManager.popNativeHomeAd((mContext as Activity))
                        if (adView != null) {
                            adView.render()
                            val topic = TopicBean()
                            topic.is_ad = 1
                            topic.adView = adView
                            topicListTemp.add(index, topic)
                        }
                    }
                    index += 9
                    interval = 9
                } else {
                    if (topicAdList.size != 0) {//广告列表内存在广告
                        topicListTemp.add(index, topicAdList.removeAt(0))
                    } else {//广告列表内不存在广告
                        val adView = AdManager.popNativeHomeAd((mContext as Activity))
                        if (adView != null) {
                            adView.render()
                            val topic = TopicBean()
                            topic.is_ad = 1
                            topic.adView = adView
                            topicListTemp.add(index, topic)
                        }
                    }
                    index += 7
                    interval = 7
                }
            }
            mData.replace(TYPE_ANA, topicListTemp)
        } else {
            // 刷新等其他情况
            val topicListTemp = ArrayList<TopicBean>()
            // Refresh path: the list starts from the new page only.
            topicListTemp.addAll(topicList)

            // topicList中插入一个广告位置
            if (topicListTemp.size < 6) {//数量小于6，添加到最后
                //插入广告
                val adView = AdManager.popNativeHomeAd((mContext as Activity))
                // With fewer than 6 topics the single ad is appended at the end.
                if (adView != null) {
                    adView.render()
                    val topic = TopicBean()
                    topic.is_ad = 1
                    topic.adView = adView
                    topicListTemp.add(topic)
                }
            } else {//数量不小于6，插入到第3位
                //插入广告
                var adView = AdManager.popNativeHomeAd((mContext as Activity))
                if (adView != null) {
                    adView.render()
                    val topic = TopicBean()
                    topic.is_ad = 1
                    topic.adView = adView
                    // With 6 or more topics the first ad goes at index 3, counted before that
                    // insert.
                    topicListTemp.add(3, topic)
                }

                //数量不小于10时，在第10位再插入一个广告
                if (topicListTemp.size >= 10) {
                    // The size check counts the first ad, so 9 topics plus one ad reaches 10 and
                    // the second ad lands at the end.
                    val topic = TopicBean()
                    topic.is_ad = 1
                    adView = AdManager.popNativeHomeAd((mContext as Activity))
                    topic.adView = adView
                    if (adView != null) {
                        adView.render()
                        topicListTemp.add(10, topic)
                    }
                }
            }
            (mData.getTypeData(TYPE_ANA) as? List<*>)?.forEach { t ->
                if (t is TopicBean && t.is_ad == 1) t.adView?.destroy()
            }
            mData.replace(TYPE_ANA, topicListTemp)
        }
        notifyDataSetChanged()
    }

    /**
     * Needs mContext to be a BaseActivity; the loading indicator is dismissed in onFinish, and the
     * intro page opens only when the response code passes ResponseChecker.
     */
    fun getBookDetail(sourceId: Int, bookId: Int) {
        (mContext as BaseActivity).showLoading()
        BookApi.getSearchInstance()
                .getBookDetail(sourceId, bookId)
                .subscribe(object : EmptySubscriber<BookResp>() {
                    override fun onSuccess(resp: BookResp?) {
                        super.onSuccess(resp)
                        if (ResponseChecker.isSuccess(resp?.code)) {
                            // The !! throws if a successful response carries no result.
                            BookIntroAct.start(mContext as BaseActivity, resp?.result!!)
                        }
                    }

                    override fun onFinish(b: Boolean, resp: BookResp?, throwable: Throwable?) {
                        super.onFinish(b, resp, throwable)
                        (mContext as BaseActivity).dismissLoading()
                    }
                })
    }
}
