/*
 * Feeds a search page's RecyclerView. While the user types, it lists auto-complete words. After a
 * search, it shows the first book as a detail card, followed by compact result rows with native
 * ads placed among them. Rows live in an XList keyed by group constants, and each position's group
 * key, masked to its top byte, picks one of three view holders. addSearchRst must run before
 * setSearchRst, which only appends to an existing first page and re-spaces the ads.
 */
package com.ixdatia.browser.page.search

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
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
import com.ixdatia.browser.bean.AutoCompleteResp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.support.RefreshCollectionListEvent
import com.ixdatia.browser.manager.AdManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The constructor installs a GridLayoutManager on rv. mContext is cast to Activity whenever ads
 * are built or screens are opened, so it must be an Activity, and a BaseActivity for adding books
 * to the shelf.
 */
class SearchResultAdapter(private val mContext: Context, private val rv: RecyclerView) :
    RecyclerView.Adapter<SearchResultAdapter.BaseVH>() {
    private val mData = XList()
    /**
     * Text typed by the user. When it is non-empty and contained in a name, that name's first
     * match is painted red. An empty value turns highlighting off.
     */
    var searchWord: String = ""

    /**
     * Group keys hold the view type in bits 24 to 30 and a distinguishing value below them.
     * GROUP_AUTO_COMPLETE is 0x01000001 and masks to TYPE_AUTO_COMPLETE 0x01000000. MID_RST and
     * BEST_RST both mask to 0x03000000, which matches no named type and falls to the compact row.
     */
    companion object {
        private const val TYPE_AUTO_COMPLETE = 1 shl 24
        private const val TYPE_DETAIL_RST = 2 shl 24
        private const val GROUP_AUTO_COMPLETE = TYPE_AUTO_COMPLETE + 1
        private const val GROUP_RST_1 = TYPE_DETAIL_RST + 2
        private const val MID_RST = (3 shl 24) + 2

        private const val BEST_RST = (3 shl 24) + 4

        /**
         * Every row spans all four columns, so the grid lays out as a single column.
         */
        private const val SPAN = 4
    }

    /**
     * Each group key is registered with no data before anything is shown. Initializers run in
     * declaration order, so this block runs before layoutInflater is set; initLayoutManager does
     * not use layoutInflater.
     */
    init {
        initLayoutManager()
        mData.replace(GROUP_AUTO_COMPLETE, null)
        mData.replace(GROUP_RST_1, null)
        mData.replace(MID_RST, null)
        mData.replace(BEST_RST, null)
    }

    private val layoutInflater = LayoutInflater.from(mContext)


    /**
     * Receives the word tapped in an auto-complete row. While it is null, those taps do nothing.
     */
    var mOnSearchEventListener: SearchListener? = null

    fun setOnSearchEventListener(l: SearchListener) {
        mOnSearchEventListener = l
    }

    private fun initLayoutManager() {
        val manager = GridLayoutManager(mContext, SPAN)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The view type lookup does not affect the result; every position gets the full width.
            override fun getSpanSize(position: Int): Int {
                getItemViewType(position)
                return SPAN
            }

        }
        rv.layoutManager = manager
    }

    /**
     * Starts a typing round. Every group is cleared, and only the auto-complete group is refilled,
     * and only when list is non-null. A null list leaves the adapter empty.
     */
    fun setAutoComplete(list: List<AutoCompleteResp.AutoComplete>?) {
        mData.clear()
        if (list != null) {
            mData.replace(GROUP_AUTO_COMPLETE, list)
        }
        notifyDataSetChanged()
    }

    /**
     * Shows the first page of a search and drops the auto-complete group. A null list keeps the
     * other groups and only refreshes. An empty list refreshes and returns without touching the
     * results.
     */
    fun addSearchRst(list: List<Books.Book>?) {
        mData.clear(GROUP_AUTO_COMPLETE)

        if (list != null) {
            if (list.isEmpty()) {
                notifyDataSetChanged()
                return
            }
            val list1 = arrayListOf<Books.Book>()
            list1.addAll(list)
            // The first book becomes the detail card, and the rest go to the compact rows.
            mData.replaceWithItem(GROUP_RST_1, list1.removeAt(0))
            // Ads go at index 3 and index 10 of the compact rows. With 12 books, 11 remain here;
            // the first ad makes 12, so the second check passes and the list ends with 13 entries.
            // A null ad view skips the insert, and the later size check then sees one entry fewer.
            if (list1.size > 3) {
                val adView = AdManager.getNativeHomeView(mContext as Activity)
                if(adView!=null){
                    adView.render()
                    val ad = Books.Book()
                    ad.run {
                        is_ad = 1
                        this.adView = adView
                        list1.add(3, this)
                    }
                }
            }
            if (list1.size >= 10) {
                val adView = AdManager.getNativeHomeView(mContext as Activity)
                if(adView!=null){
                    adView.render()
                    val ad1 = Books.Book()
                    ad1.run {
                        this.adView = adView
                        is_ad = 1
                        list1.add(10, this)
                    }
                }
            }
            // Ad views from the previous page are destroyed before the group is replaced, since
            // they are no longer reachable from the adapter afterwards.
            mData.getTypeData(MID_RST).filterIsInstance<Books.Book>().filter { it.is_ad == 1 }.forEach {
                it.adView?.destroy()
            }
            mData.replace(MID_RST, list1)
        }
        notifyDataSetChanged()

    }

    /**
     * Rebinds position 0 when the detail card exists. This relies on the auto-complete group being
     * empty so that the card comes first, as it is after addSearchRst.
     */
    fun notifyFirstItem() {
        val list1 = mData.getTypeData(GROUP_RST_1)
        if (list1.size != 0) {
            notifyItemChanged(0)
        }
    }

    /**
     * Appends another page to the compact rows and re-places the ads. Nothing happens, not even a
     * refresh, for a null or empty list or before addSearchRst has filled MID_RST.
     */
    fun setSearchRst(list: List<Books.Book>?) {
        if (list != null) {
            if (mData.size(MID_RST) > 0) {
                if (list.isEmpty()) {
                    return
                }
                val allList: ArrayList<Books.Book> = arrayListOf()
                allList.addAll(mData.getTypeData(MID_RST) as MutableList<Books.Book>)
                // Existing ads are pulled out so they can be put back at the new positions; they
                // are reused before any new ad view is requested.
                val adList = allList.filter { it.is_ad == 1 }.toMutableList()
                val configBean = ResponseChecker.getAdBean(5)
                // When the ad config for key 5 reports status 0, the old ad views are destroyed
                // and none are reused. New ones are still requested below.
                if (configBean?.status == 0 && adList.size > 0) {
                    adList.forEach {
                        it.adView.destroy()
                    }
                    adList.clear()
                }
                allList.removeAll { it.is_ad == 1 }
                allList.addAll(list)
                if (allList.size > 3) {
                    if (adList.size != 0) {
                        allList.add(3, adList.removeAt(0))
                    } else {
                        val adView = AdManager.getNativeHomeView(mContext as Activity)
                        if(adView!=null){
                            adView.render()
                            val ad = Books.Book()
                            ad.run {
                                is_ad = 1
                                this.adView = adView
                                allList.add(3, this)
                            }
                        }
                    }
                }
                // 从第 10 位起，广告间隔交替为 9 和 7
                var index = 10
                var step = 7
                // index starts at 10 and step at 7, so the first jump is 9 and ads land at 10, 19,
                // 26, 35, 42 and so on. Each insert grows allList before the next size check. The
                // index still advances when no ad view is returned, leaving that slot without an
                // ad.
                while (index < allList.size) {
                    if (adList.size != 0) {
                        allList.add(index, adList.removeAt(0))
                    } else {
                        val adView = AdManager.getNativeHomeView(mContext as Activity)
                        if(adView!=null){
                            adView.render()
                            val ad1 = Books.Book()
                            ad1.run {
                                is_ad = 1
                                this.adView = adView
                                allList.add(index, this)
                            }
                        }

                    }
                    if (step == 7) {
                        step = 9
                        index += 9
                    } else {
                        step = 7
                        index += 7
                    }
                }

                // Ads from the old page that were not reused are not put back into the group.
                mData.replace(MID_RST, allList)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Keeps only bits 24 to 30 of the group key, so every row of a group shares one view type.
     */
    override fun getItemViewType(position: Int): Int {
        val categoryType = mData.getType(position)

        val viewType = 0x7f000000 and categoryType
        return viewType
    }

    /**
     * TYPE_AUTO_COMPLETE and TYPE_DETAIL_RST get their own layouts. Every other type, including
     * the middle and best result groups, uses the compact row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        val holder: BaseVH
        when (viewType) {
            TYPE_AUTO_COMPLETE -> {
                val item = layoutInflater.inflate(R.layout.item_auto_complete, parent, false)
                holder = AutoCompleteVH(item)
            }
            TYPE_DETAIL_RST -> {
                val item = layoutInflater.inflate(R.layout.item_detail_search_rst, parent, false)
                holder = DetailRstVH(item)
            }
            else -> {
                val item = layoutInflater.inflate(R.layout.item_search_rst, parent, false)
                holder = RstVH(item)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        val item = mData.get(position)
        holder.bindData(item)
    }

    override fun getItemCount(): Int {
        return mData.size()
    }


    /**
     * Paints the first occurrence of searchWord red. bookName must contain searchWord; otherwise
     * indexOf returns -1 and setSpan throws. For bookName ABCD and searchWord BC, the span covers
     * 1 to 3. Callers check contains before calling.
     */
    fun changeTextColor(textView: TextView?, bookName: String) {
        val start = bookName.indexOf(searchWord)
        val mSpannable = SpannableString(bookName)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#ff0000"))
        mSpannable.setSpan(colorSpan, start, start + searchWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView?.text = mSpannable
    }

    /**
     * containerView is exposed for LayoutContainer. bindData receives the untyped entry from
     * mData, and each subclass ignores entries of other types.
     */
    abstract inner class BaseVH(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        abstract fun bindData(o: Any?)
    }

    inner class AutoCompleteVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        private val autoTv: TextView? = itemView.findViewById<View>(R.id.tv_auto_complete) as TextView

        private var itemData: AutoCompleteResp.AutoComplete? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(any: Any?) {
            // 非预期对象则忽略
            if (any !is AutoCompleteResp.AutoComplete) {
                return
            }
            itemData = any
            // 包含关键字时高亮显示
            if (!TextUtils.isEmpty(searchWord) && any.name!!.contains(searchWord)) {
                changeTextColor(autoTv, any.name!!)
            } else {
                autoTv?.text = any.name
            }

        }

        override fun onClick(v: View) {
            // itemData is null until the first bind, so a tap before that passes a null word.
            mOnSearchEventListener?.onWordSelectedWithType(itemData?.name, 4)
        }
    }

    inner class RstVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        /**
         * The views are looked up once here and reused across binds.
         */
        lateinit var clayout: ConstraintLayout
        lateinit var adLayout: LinearLayout
        lateinit var flAdContainer: LinearLayout

        lateinit var mDetailRstBookIconIv: SimpleDraweeView
        lateinit var tvTitle: TextView
        lateinit var tvAuthor: TextView
        lateinit var tvState: TextView
        lateinit var tvFirst: TextView
        lateinit var tvIntro: TextView
        lateinit var tvSource: TextView

        private var itemData: Books.Book? = null

        init {
            itemView.setOnClickListener(this)
            clayout = itemView.findViewById(R.id.clayout)
            adLayout = itemView.findViewById(R.id.adLayout)
            flAdContainer = itemView.findViewById(R.id.flAdContainer)

            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvAuthor = itemView.findViewById(R.id.tvAuthor)
            tvState = itemView.findViewById(R.id.tvState)
            tvFirst = itemView.findViewById(R.id.tvFirst)
            tvIntro = itemView.findViewById(R.id.tvIntro)
            tvSource = itemView.findViewById(R.id.tvSource)
            mDetailRstBookIconIv = itemView.findViewById(R.id.mDetailRstBookIconIv)
            // tvFirst has its own listener, so onClick can tell a tap on it apart from a tap on
            // the rest of the row.
            tvFirst.setOnClickListener(this)
        }

        override fun bindData(any: Any?) {
            // 非预期对象则忽略
            if (any !is Books.Book) {
                return
            }
            itemData = any
            // is_ad 0 shows the book layout, and any other value shows the ad slot. Each branch
            // sets both visibilities because recycled holders switch between books and ads.
            if (any.is_ad == 0) {
                adLayout.visibility = View.GONE
                clayout.visibility = View.VISIBLE
                ImgLoader.loadBookCover(mDetailRstBookIconIv, any.corver_url)
                if (!TextUtils.isEmpty(searchWord) && any.name.contains(searchWord)) {
                    changeTextColor(tvTitle, any.name)
                } else {
                    tvTitle.text = any.name
                }


                tvAuthor.text = any.author
                //连载中/已完结 · 5.6万字
                val suffix = if (any.is_action) "已完结" else "连载中"
                // The word count is shown in units of ten thousand with one decimal: 56000 gives
                // 5.6, shown after the state as 5.6万字. A count of zero shows the state alone.
                // String.format uses the default locale, so the decimal mark can vary.
                val wordCount = any.word_num.toFloat() / 10000
                var stateNumStr: String
                if (any.word_num == 0) {
                    stateNumStr = "$suffix"
                } else {
                    val wordCountStr = String.format("%.1f", wordCount)
                    stateNumStr = "$suffix · $wordCountStr" + "万字"
                }
                tvState.text = stateNumStr
                val newChapter = any.new_chapter
                // Clearing tvFirst when there is no chapter keeps a recycled row from showing the
                // previous book's chapter.
                if (newChapter != null && !newChapter.isEmpty()) {
                    tvFirst.text = newChapter[0].name
                } else {
                    tvFirst.text = ""
                }
                if (TextUtils.isEmpty(any.info)) {
                    tvIntro.visibility = View.GONE
                } else {
                    tvIntro.visibility = View.VISIBLE
                    tvIntro.text = any.info
                }
                tvSource.text = any.source
            } else {
                clayout.visibility = View.GONE
                adLayout.visibility = View.VISIBLE
                // A view can have only one parent. The slot is emptied and the ad view is detached
                // from wherever it was last shown before addView, which would otherwise throw
                // IllegalStateException.
                if (flAdContainer.childCount != 0) {
                    flAdContainer.removeAllViews()
                }
                any.adView?.let {
                    if (it.parent != null) {
                        (it.parent as ViewGroup).removeAllViews()
                    }
                }
                flAdContainer.addView(any.adView)

            }
        }

        override fun onClick(v: View) {
            // Ad rows ignore taps, on both the row and tvFirst.
            if (itemData?.is_ad == 1) {
                return
            }
            if (v == itemView) {
                itemData?.let {
                    BookIntroAct.start(mContext as Activity, it)
                    // The logged position is one-based over the whole adapter. With the detail
                    // card at position 0, the first compact row logs 2.
                    val position = "位置 ${adapterPosition + 1}"
                    XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_RECOMMEND_BOOK, position)
                }

            } else if (v == tvFirst) {
                // Opens the reader with -1, the same value the detail card passes for its first
                // chapter button.
                ReadActivity.startAtChapter(mContext as Activity, itemData, -1)
            }

        }
    }

    inner class DetailRstVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        private var itemData: Books.Book? = null

        /**
         * Each button routes to onClick, which tells them apart by comparing v with views looked
         * up again by id.
         */
        init {
            itemView.setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.tvReadNow).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.tvFirst).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.tvSecond).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.tvThird).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.tvJoinSj).setOnClickListener(this)
        }

        override fun bindData(any: Any?) {
            // 非预期对象则忽略
            if (any !is Books.Book) {
                return
            }
            itemData = any
            // Shelf membership relies on how Books.Book equality works with contains. The label
            // and colour are set in both branches because holders are recycled.
            val inShelf = XsApp.getInstance().getBookList().contains(any)
            if (inShelf) {
                containerView.findViewById<TextView>(R.id.tvJoinSj).text = "已加入书架"
                containerView.findViewById<TextView>(R.id.tvJoinSj).setTextColor(mContext.resources.getColor(R.color.common_h3))
            } else {
                containerView.findViewById<TextView>(R.id.tvJoinSj).text = "加入书架"
                containerView.findViewById<TextView>(R.id.tvJoinSj).setTextColor(mContext.resources.getColor(R.color._397DFB))
            }
            if (!TextUtils.isEmpty(searchWord) && any.name.contains(searchWord)) {
                changeTextColor(containerView.findViewById<TextView>(R.id.tvName), any.name)
            } else {
                containerView.findViewById<TextView>(R.id.tvName).text = any.name
            }
            ImgLoader.loadBookCover(containerView.findViewById<SimpleDraweeView>(R.id.mDetailRstBookIconIv), any.corver_url)
            containerView.findViewById<TextView>(R.id.tvAuthor).text = any.author
            containerView.findViewById<TextView>(R.id.tvType).text = any.types
            if (any.source_status == 1) {
                containerView.findViewById<TextView>(R.id.tvSource).text = "示例原创"
            } else {
                containerView.findViewById<TextView>(R.id.tvSource).text = any.source
            }
            containerView.findViewById<TextView>(R.id.tvIntro).text = any.info
            val newChapter = any.new_chapter
            // With a null chapter list, the three chapter views keep whatever a previous bind
            // left. Only tvSecond and tvThird are ever hidden; tvFirst is not.
            if (newChapter != null) {
                if (newChapter.size > 0) {
                    containerView.findViewById<TextView>(R.id.tvFirst).text = newChapter[0].name
                    // Binding also stores the first chapter name on the shared book object as
                    // newest_chapter.
                    itemData?.newest_chapter = newChapter[0].name
                }
                if (newChapter.size > 1) {
                    containerView.findViewById<TextView>(R.id.tvSecond).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tvSecond).text = newChapter[1].name
                } else {
                    containerView.findViewById<TextView>(R.id.tvSecond).visibility = View.GONE
                }
                if (newChapter.size > 2) {
                    containerView.findViewById<TextView>(R.id.tvThird).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tvThird).text = newChapter[2].name
                } else {
                    containerView.findViewById<TextView>(R.id.tvThird).visibility = View.GONE
                }

            }
        }

        override fun onClick(v: View?) {
            if (v == containerView.findViewById<TextView>(R.id.tvJoinSj)) {
                val inShelf = XsApp.getInstance().getBookList().contains(itemData)
                if (!inShelf) {
                    // itemData must be bound at this point. The label and colour switch at once,
                    // without a rebind.
                    ResponseChecker.addToShelf(mContext as BaseActivity, itemData!!)
                    containerView.findViewById<TextView>(R.id.tvJoinSj).text = "已加入书架"
                    containerView.findViewById<TextView>(R.id.tvJoinSj).setTextColor((mContext as BaseActivity).resources.getColor(R.color.common_h3))
                }
            } else if (v == containerView.findViewById<TextView>(R.id.tvReadNow)) {
                ReadActivity.start(mContext as Activity, itemData)
            } else if (v == containerView.findViewById<TextView>(R.id.tvFirst)) {
                // tvFirst, tvSecond and tvThird pass -1, -2 and -3, matching the chapters shown
                // from index 0, 1 and 2.
                ReadActivity.startAtChapter(mContext as Activity, itemData, -1)
            } else if (v == containerView.findViewById<TextView>(R.id.tvSecond)) {
                ReadActivity.startAtChapter(mContext as Activity, itemData, -2)
            } else if (v == containerView.findViewById<TextView>(R.id.tvThird)) {
                ReadActivity.startAtChapter(mContext as Activity, itemData, -3)
            } else if (v == itemView) {
                itemData?.let {
                    BookIntroAct.start(mContext as Activity, it)
                    // The detail card is always logged as position 1.
                    val position = "位置 1"
                    XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_RECOMMEND_BOOK, position)
                }

            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registration is paired with the unregister in onDetachedFromRecyclerView. EventBus
        // throws if the same subscriber registers twice, so the adapter must be attached to only
        // one RecyclerView at a time.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Rebinds every row on the main thread, so the detail card's shelf label reflects the current
     * shelf.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCollection(event: RefreshCollectionListEvent) {
        notifyDataSetChanged()
    }
}
